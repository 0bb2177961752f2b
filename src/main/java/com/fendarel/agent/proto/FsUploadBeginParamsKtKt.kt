@file:JvmName("FsUploadBeginParamsKtKt")

package com.fendarel.agent.proto

@kotlin.jvm.JvmName("-initializefsUploadBeginParams")
inline fun fsUploadBeginParams(block: com.fendarel.agent.proto.FsUploadBeginParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsUploadBeginParams =
  com.fendarel.agent.proto.FsUploadBeginParamsKt.Dsl._create(com.fendarel.agent.proto.FsUploadBeginParams.newBuilder()).apply { block() }._build()
inline fun com.fendarel.agent.proto.FsUploadBeginParams.copy(block: com.fendarel.agent.proto.FsUploadBeginParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsUploadBeginParams =
  com.fendarel.agent.proto.FsUploadBeginParamsKt.Dsl._create(this.toBuilder()).apply { block() }._build()

/**
 * Presence is checked first because getLocator alone returns a default instance for an unset field
 * instead of null. Through the OrBuilder interface this works on both messages and builders.
 */
val com.fendarel.agent.proto.FsUploadBeginParamsOrBuilder.locatorOrNull: com.fendarel.agent.proto.FsLocator?
  get() = if (hasLocator()) getLocator() else null

/**
 * The same presence rule as locatorOrNull, applied to request.
 */
val com.fendarel.agent.proto.FsUploadBeginParamsOrBuilder.requestOrNull: com.fendarel.agent.proto.RequestOptions?
  get() = if (hasRequest()) getRequest() else null
