package com.fendarel.agent.proto

/**
 * The hyphen keeps Java from calling this by name. Each call starts from an empty builder.
 */
@kotlin.jvm.JvmName("-initializefsDownloadChunkParams")
inline fun fsDownloadChunkParams(block: com.fendarel.agent.proto.FsDownloadChunkParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsDownloadChunkParams =
  com.fendarel.agent.proto.FsDownloadChunkParamsKt.Dsl._create(com.fendarel.agent.proto.FsDownloadChunkParams.newBuilder()).apply { block() }._build()
/**
 * Builds from toBuilder, so the receiver is left unchanged.
 */
inline fun com.fendarel.agent.proto.FsDownloadChunkParams.copy(block: com.fendarel.agent.proto.FsDownloadChunkParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsDownloadChunkParams =
  com.fendarel.agent.proto.FsDownloadChunkParamsKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Null only when download_id is unset.
 */
val com.fendarel.agent.proto.FsDownloadChunkParamsOrBuilder.downloadIdOrNull: com.fendarel.agent.proto.Uuid?
  get() = if (hasDownloadId()) getDownloadId() else null
