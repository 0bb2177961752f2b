package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker

/**
 * DSL for FsUploadBeginResult. Every property passes straight through to the wrapped builder.
 */
object FsUploadBeginResultKt {
    @Suppress("NAME_SHADOWING")
    @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @ProtoDslMarker
    class Dsl private constructor(
        private val _builder: com.fendarel.agent.proto.FsUploadBeginResult.Builder
    ) {
        companion object {
            @kotlin.jvm.JvmSynthetic
            @kotlin.PublishedApi
            internal fun _create(builder: com.fendarel.agent.proto.FsUploadBeginResult.Builder): Dsl = Dsl(builder)
        }

        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _build(): com.fendarel.agent.proto.FsUploadBeginResult = _builder.build()

        /**
         * uploadId is a message field. When unset it reads as the default Uuid, never null, so
         * check hasUploadId or uploadIdOrNull.
         */
        var uploadId: com.fendarel.agent.proto.Uuid
            @JvmName("getUploadId")
            get() = _builder.getUploadId()
            @JvmName("setUploadId")
            set(value) {
                _builder.setUploadId(value)
            }
        fun clearUploadId() {
            _builder.clearUploadId()
        }
        fun hasUploadId(): kotlin.Boolean {
            return _builder.hasUploadId()
        }
        // Null when no upload id has been set.
        val FsUploadBeginResultKt.Dsl.uploadIdOrNull: com.fendarel.agent.proto.Uuid?
            get() = _builder.uploadIdOrNull

        /**
         * chunkSize, receivedBytes and resumable track no presence. Once cleared they read as 0 or
         * false, and readers cannot tell that from a value actually sent.
         */
        var chunkSize: kotlin.Int
            @JvmName("getChunkSize")
            get() = _builder.getChunkSize()
            @JvmName("setChunkSize")
            set(value) {
                _builder.setChunkSize(value)
            }
        fun clearChunkSize() {
            _builder.clearChunkSize()
        }

        var receivedBytes: kotlin.Long
            @JvmName("getReceivedBytes")
            get() = _builder.getReceivedBytes()
            @JvmName("setReceivedBytes")
            set(value) {
                _builder.setReceivedBytes(value)
            }
        fun clearReceivedBytes() {
            _builder.clearReceivedBytes()
        }

        var resumable: kotlin.Boolean
            @JvmName("getResumable")
            get() = _builder.getResumable()
            @JvmName("setResumable")
            set(value) {
                _builder.setResumable(value)
            }
        fun clearResumable() {
            _builder.clearResumable()
        }

    }
}

/**
 * Null means upload_id is unset, not merely empty.
 */
val com.fendarel.agent.proto.FsUploadBeginResultOrBuilder.uploadIdOrNull: com.fendarel.agent.proto.Uuid?
  get() = if (hasUploadId()) getUploadId() else null
