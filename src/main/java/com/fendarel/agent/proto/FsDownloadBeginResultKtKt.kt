package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.Timestamp

/**
 * The hyphen keeps Java from calling this by name. Each call starts from an empty builder.
 */
@kotlin.jvm.JvmName("-initializefsDownloadBeginResult")
inline fun fsDownloadBeginResult(block: com.fendarel.agent.proto.FsDownloadBeginResultKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsDownloadBeginResult =
  com.fendarel.agent.proto.FsDownloadBeginResultKt.Dsl._create(com.fendarel.agent.proto.FsDownloadBeginResult.newBuilder()).apply { block() }._build()
/**
 * The receiver stays unchanged. Only fields assigned in the block differ in the returned copy.
 */
inline fun com.fendarel.agent.proto.FsDownloadBeginResult.copy(block: com.fendarel.agent.proto.FsDownloadBeginResultKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsDownloadBeginResult =
  com.fendarel.agent.proto.FsDownloadBeginResultKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Null means download_id is unset, not merely empty.
 */
val com.fendarel.agent.proto.FsDownloadBeginResultOrBuilder.downloadIdOrNull: com.fendarel.agent.proto.Uuid?
  get() = if (hasDownloadId()) getDownloadId() else null
/**
 * Null means last_modified_at is unset. The epoch default is never returned here.
 */
val com.fendarel.agent.proto.FsDownloadBeginResultOrBuilder.lastModifiedAtOrNull: Timestamp?
  get() = if (hasLastModifiedAt()) getLastModifiedAt() else null
