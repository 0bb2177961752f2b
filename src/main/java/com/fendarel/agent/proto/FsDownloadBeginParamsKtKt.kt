package com.fendarel.agent.proto

/**
 * The hyphen in the JVM name keeps Java from calling this by name. Kotlin callers get a fresh
 * builder, run the block, then build.
 */
@kotlin.jvm.JvmName("-initializefsDownloadBeginParams")
inline fun fsDownloadBeginParams(block: com.fendarel.agent.proto.FsDownloadBeginParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsDownloadBeginParams =
  com.fendarel.agent.proto.FsDownloadBeginParamsKt.Dsl._create(com.fendarel.agent.proto.FsDownloadBeginParams.newBuilder()).apply { block() }._build()
/**
 * Works on a builder from toBuilder, so the receiver stays unchanged. Fields not touched in the
 * block keep their values.
 */
inline fun com.fendarel.agent.proto.FsDownloadBeginParams.copy(block: com.fendarel.agent.proto.FsDownloadBeginParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsDownloadBeginParams =
  com.fendarel.agent.proto.FsDownloadBeginParamsKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Null only when unset. A set but empty locator is still returned.
 */
val com.fendarel.agent.proto.FsDownloadBeginParamsOrBuilder.locatorOrNull: com.fendarel.agent.proto.FsLocator?
  get() = if (hasLocator()) getLocator() else null
val com.fendarel.agent.proto.FsDownloadBeginParamsOrBuilder.requestOrNull: com.fendarel.agent.proto.RequestOptions?
  get() = if (hasRequest()) getRequest() else null
