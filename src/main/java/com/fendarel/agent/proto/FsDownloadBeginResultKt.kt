/*
 * Builds and copies FsDownloadBeginResult messages through a Kotlin receiver-block DSL. The
 * top-level fsDownloadBeginResult and copy functions wrap a builder (a new one or one from
 * toBuilder) in Dsl via _create, run the caller's block against it, then finish with _build, so
 * every property write inside the block lands on that one builder. The download ID and
 * last-modified timestamp have has checks and null-returning accessors. The plain scalar fields do
 * not, so for them an unset value cannot be told apart from zero or false.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.Timestamp
import com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker

object FsDownloadBeginResultKt {
    /**
     * The private constructor means a Dsl can only come from _create, so each instance wraps
     * exactly the builder it was given.
     */
    @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @ProtoDslMarker
    class Dsl private constructor(
        private val _builder: FsDownloadBeginResult.Builder,
    ) {
        companion object {
            @JvmSynthetic
            @PublishedApi
            internal fun _create(builder: FsDownloadBeginResult.Builder): Dsl = Dsl(builder)
        }

        /**
         * Fields the block never touched keep the builder's starting values: defaults for a new
         * builder, or the source message's values under copy.
         */
        @JvmSynthetic
        @PublishedApi
        internal fun _build(): FsDownloadBeginResult = _builder.build()

        /**
         * <code>.fendarel.agent.v1.Uuid download_id = 1;</code>
         */
        var downloadId: com.fendarel.agent.proto.Uuid
            @JvmName("getDownloadId")
            get() = _builder.getDownloadId()
            @JvmName("setDownloadId")
            set(value) {
                _builder.setDownloadId(value)
            }
        /**
         * <code>.fendarel.agent.v1.Uuid download_id = 1;</code>
         */
        fun clearDownloadId() {
            _builder.clearDownloadId()
        }
        /**
         * <code>.fendarel.agent.v1.Uuid download_id = 1;</code>
         * @return Whether the downloadId field is set.
         */
        fun hasDownloadId(): kotlin.Boolean {
            return _builder.hasDownloadId()
        }
        /**
         * Returns the value of the download_id field, or null if it is unset.
         */
        val Dsl.downloadIdOrNull: com.fendarel.agent.proto.Uuid?
            get() = _builder.downloadIdOrNull

        /**
         * <code>uint64 size = 2;</code>
         */
        var size: kotlin.Long
            /**
             * The uint64 is held in a Kotlin Long, so values above Long.MAX_VALUE read back as
             * negative numbers.
             */
            @JvmName("getSize")
            get() = _builder.getSize()
            @JvmName("setSize")
            set(value) {
                _builder.setSize(value)
            }
        /**
         * <code>uint64 size = 2;</code>
         */
        fun clearSize() {
            // This resets size to 0, which cannot be told apart from a size that was never set,
            // because size has no has method.
            _builder.clearSize()
        }

        /**
         * <code>uint32 total_chunks = 3;</code>
         */
        var totalChunks: kotlin.Int
            /**
             * The uint32 is held in an Int, so counts above Int.MAX_VALUE read back as negative
             * numbers.
             */
            @JvmName("getTotalChunks")
            get() = _builder.getTotalChunks()
            @JvmName("setTotalChunks")
            set(value) {
                _builder.setTotalChunks(value)
            }
        /**
         * <code>uint32 total_chunks = 3;</code>
         */
        fun clearTotalChunks() {
            _builder.clearTotalChunks()
        }

        /**
         * <code>uint32 chunk_size = 4;</code>
         */
        var chunkSize: kotlin.Int
            @JvmName("getChunkSize")
            get() = _builder.getChunkSize()
            @JvmName("setChunkSize")
            set(value) {
                _builder.setChunkSize(value)
            }
        /**
         * <code>uint32 chunk_size = 4;</code>
         */
        fun clearChunkSize() {
            _builder.clearChunkSize()
        }

        /**
         * <code>bool resumable = 5;</code>
         */
        var resumable: kotlin.Boolean
            @JvmName("getResumable")
            get() = _builder.getResumable()
            @JvmName("setResumable")
            set(value) {
                _builder.setResumable(value)
            }
        /**
         * <code>bool resumable = 5;</code>
         */
        fun clearResumable() {
            // This resets the flag to false, the same value a never-set flag reads as.
            _builder.clearResumable()
        }

        /**
         * <code>.google.protobuf.Timestamp last_modified_at = 6;</code>
         */
        var lastModifiedAt: Timestamp
            /**
             * When the field is unset this getter still returns a Timestamp, not null, so check
             * hasLastModifiedAt or read lastModifiedAtOrNull instead.
             */
            @JvmName("getLastModifiedAt")
            get() = _builder.getLastModifiedAt()
            @JvmName("setLastModifiedAt")
            set(value) {
                _builder.setLastModifiedAt(value)
            }
        /**
         * <code>.google.protobuf.Timestamp last_modified_at = 6;</code>
         */
        fun clearLastModifiedAt() {
            _builder.clearLastModifiedAt()
        }
        /**
         * <code>.google.protobuf.Timestamp last_modified_at = 6;</code>
         * @return Whether the lastModifiedAt field is set.
         */
        fun hasLastModifiedAt(): kotlin.Boolean {
            return _builder.hasLastModifiedAt()
        }
        /**
         * Returns the value of the last_modified_at field, or null if it is unset.
         */
        val Dsl.lastModifiedAtOrNull: Timestamp?
            get() = _builder.lastModifiedAtOrNull
    }
}

/**
 * The JvmName starts with a hyphen, which Java cannot use as an identifier, so only Kotlin calls
 * this function. For example, fsDownloadBeginResult { size = 4096; chunkSize = 1024; totalChunks =
 * 4 } sets those three fields and leaves downloadId unset.
 */
@kotlin.jvm.JvmName("-initializefsDownloadBeginResult")
inline fun fsDownloadBeginResult(block: com.fendarel.agent.proto.FsDownloadBeginResultKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsDownloadBeginResult =
  com.fendarel.agent.proto.FsDownloadBeginResultKt.Dsl._create(com.fendarel.agent.proto.FsDownloadBeginResult.newBuilder()).apply { block() }._build()
/**
 * The receiver is left unchanged. For example, r.copy { resumable = true } returns a new message
 * that keeps r's size, chunks and ID.
 */
inline fun com.fendarel.agent.proto.FsDownloadBeginResult.copy(block: com.fendarel.agent.proto.FsDownloadBeginResultKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsDownloadBeginResult =
  com.fendarel.agent.proto.FsDownloadBeginResultKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Builders also implement the OrBuilder interface, so the Dsl's downloadIdOrNull delegates to this
 * check-then-get on its wrapped builder.
 */
val com.fendarel.agent.proto.FsDownloadBeginResultOrBuilder.downloadIdOrNull: com.fendarel.agent.proto.Uuid?
  get() = if (hasDownloadId()) getDownloadId() else null
val com.fendarel.agent.proto.FsDownloadBeginResultOrBuilder.lastModifiedAtOrNull: Timestamp?
  get() = if (hasLastModifiedAt()) getLastModifiedAt() else null
