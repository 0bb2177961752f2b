@file:JvmName("FsDownloadChunkResultKtKt")

package com.fendarel.agent.proto

/**
 * Java source cannot call this, because a Java identifier cannot contain a dash. Fields the block
 * leaves untouched keep their default values.
 */
@kotlin.jvm.JvmName("-initializefsDownloadChunkResult")
inline fun fsDownloadChunkResult(block: com.fendarel.agent.proto.FsDownloadChunkResultKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsDownloadChunkResult =
  com.fendarel.agent.proto.FsDownloadChunkResultKt.Dsl._create(com.fendarel.agent.proto.FsDownloadChunkResult.newBuilder()).apply { block() }._build()
/**
 * This starts from toBuilder, so the receiver is not changed and a new message is returned.
 */
inline fun com.fendarel.agent.proto.FsDownloadChunkResult.copy(block: com.fendarel.agent.proto.FsDownloadChunkResultKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsDownloadChunkResult =
  com.fendarel.agent.proto.FsDownloadChunkResultKt.Dsl._create(this.toBuilder()).apply { block() }._build()
