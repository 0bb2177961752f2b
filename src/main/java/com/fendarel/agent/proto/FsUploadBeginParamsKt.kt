package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker

/**
 * DSL for FsUploadBeginParams. Every property passes straight through to the wrapped builder.
 */
object FsUploadBeginParamsKt {
    @Suppress("NAME_SHADOWING")
    @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @ProtoDslMarker
    class Dsl private constructor(
        private val _builder: com.fendarel.agent.proto.FsUploadBeginParams.Builder
    ) {
        companion object {
            @kotlin.jvm.JvmSynthetic
            @kotlin.PublishedApi
            internal fun _create(builder: com.fendarel.agent.proto.FsUploadBeginParams.Builder): Dsl = Dsl(builder)
        }

        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _build(): com.fendarel.agent.proto.FsUploadBeginParams = _builder.build()

        /**
         * size has no has-method. After clearSize it reads 0, the same as an explicit 0.
         */
        var size: kotlin.Long
            @JvmName("getSize")
            get() = _builder.getSize()
            @JvmName("setSize")
            set(value) {
                _builder.setSize(value)
            }
        fun clearSize() {
            _builder.clearSize()
        }

        /**
         * This getter never returns null. With no locator set it yields the default FsLocator, so
         * check hasLocator or locatorOrNull to detect absence.
         */
        var locator: com.fendarel.agent.proto.FsLocator
            @JvmName("getLocator")
            get() = _builder.getLocator()
            @JvmName("setLocator")
            set(value) {
                _builder.setLocator(value)
            }
        fun clearLocator() {
            _builder.clearLocator()
        }
        fun hasLocator(): kotlin.Boolean {
            return _builder.hasLocator()
        }
        // Null when no locator has been set.
        val FsUploadBeginParamsKt.Dsl.locatorOrNull: com.fendarel.agent.proto.FsLocator?
            get() = _builder.locatorOrNull

        /**
         * preferredChunkSize, resumeOffset and overwrite track presence. An explicit 0 or false is
         * told apart from unset through the has-methods, and clearing returns the field to unset.
         */
        var preferredChunkSize: kotlin.Int
            @JvmName("getPreferredChunkSize")
            get() = _builder.getPreferredChunkSize()
            @JvmName("setPreferredChunkSize")
            set(value) {
                _builder.setPreferredChunkSize(value)
            }
        fun clearPreferredChunkSize() {
            _builder.clearPreferredChunkSize()
        }
        fun hasPreferredChunkSize(): kotlin.Boolean {
            return _builder.hasPreferredChunkSize()
        }

        var resumeOffset: kotlin.Long
            @JvmName("getResumeOffset")
            get() = _builder.getResumeOffset()
            @JvmName("setResumeOffset")
            set(value) {
                _builder.setResumeOffset(value)
            }
        fun clearResumeOffset() {
            _builder.clearResumeOffset()
        }
        fun hasResumeOffset(): kotlin.Boolean {
            return _builder.hasResumeOffset()
        }

        var overwrite: kotlin.Boolean
            @JvmName("getOverwrite")
            get() = _builder.getOverwrite()
            @JvmName("setOverwrite")
            set(value) {
                _builder.setOverwrite(value)
            }
        fun clearOverwrite() {
            _builder.clearOverwrite()
        }
        fun hasOverwrite(): kotlin.Boolean {
            return _builder.hasOverwrite()
        }

        /**
         * As with locator, an unset request reads as the default RequestOptions, not null. Check
         * hasRequest or requestOrNull.
         */
        var request: com.fendarel.agent.proto.RequestOptions
            @JvmName("getRequest")
            get() = _builder.getRequest()
            @JvmName("setRequest")
            set(value) {
                _builder.setRequest(value)
            }
        fun clearRequest() {
            _builder.clearRequest()
        }
        fun hasRequest(): kotlin.Boolean {
            return _builder.hasRequest()
        }
        // Null when no request options have been set.
        val FsUploadBeginParamsKt.Dsl.requestOrNull: com.fendarel.agent.proto.RequestOptions?
            get() = _builder.requestOrNull

    }
}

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
