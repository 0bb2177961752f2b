/*
 * Builds and copies FsDownloadChunkParams messages with the same receiver-block DSL pattern: a
 * builder is wrapped by _create, changed by the caller's block, and finished by _build. The
 * download ID is a message field with a has check and a null-returning accessor. The offset and
 * length are optional scalars that track presence. The index is a plain scalar, so an index of 0
 * and an unset index look the same.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker

object FsDownloadChunkParamsKt {
    /**
     * The private constructor means a Dsl can only come from _create, so each instance wraps
     * exactly the builder it was given.
     */
    @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @ProtoDslMarker
    class Dsl private constructor(
        private val _builder: FsDownloadChunkParams.Builder,
    ) {
        companion object {
            @JvmSynthetic
            @PublishedApi
            internal fun _create(builder: FsDownloadChunkParams.Builder): Dsl = Dsl(builder)
        }

        /**
         * Fields the block did not set keep the builder's starting values: defaults for a new
         * builder, or the source message's values under copy.
         */
        @JvmSynthetic
        @PublishedApi
        internal fun _build(): FsDownloadChunkParams = _builder.build()

        /**
         * <code>.fendarel.agent.v1.Uuid download_id = 1;</code>
         */
        var downloadId: com.fendarel.agent.proto.Uuid
            /**
             * When download_id is unset this getter returns a Uuid, not null, so use hasDownloadId
             * or downloadIdOrNull to detect absence.
             */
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
         * <code>uint32 index = 2;</code>
         */
        var index: kotlin.Int
            /**
             * The uint32 is held in an Int, so indexes above Int.MAX_VALUE read back as negative
             * numbers.
             */
            @JvmName("getIndex")
            get() = _builder.getIndex()
            @JvmName("setIndex")
            set(value) {
                _builder.setIndex(value)
            }
        /**
         * <code>uint32 index = 2;</code>
         */
        fun clearIndex() {
            // This resets index to 0, and nothing can tell that apart from an explicit 0.
            _builder.clearIndex()
        }

        /**
         * <code>optional uint64 offset = 3;</code>
         */
        var offset: kotlin.Long
            /**
             * Setting offset = 0 makes hasOffset true, while clearOffset makes it false, yet this
             * getter returns 0 in both cases.
             */
            @JvmName("getOffset")
            get() = _builder.getOffset()
            @JvmName("setOffset")
            set(value) {
                _builder.setOffset(value)
            }
        /**
         * <code>optional uint64 offset = 3;</code>
         */
        fun clearOffset() {
            _builder.clearOffset()
        }
        /**
         * <code>optional uint64 offset = 3;</code>
         * @return Whether the offset field is set.
         */
        fun hasOffset(): kotlin.Boolean {
            return _builder.hasOffset()
        }

        /**
         * <code>optional uint32 length = 4;</code>
         */
        var length: kotlin.Int
            /**
             * The uint32 is held in an Int, so lengths above Int.MAX_VALUE read back as negative
             * numbers.
             */
            @JvmName("getLength")
            get() = _builder.getLength()
            @JvmName("setLength")
            set(value) {
                _builder.setLength(value)
            }
        /**
         * <code>optional uint32 length = 4;</code>
         */
        fun clearLength() {
            // Clearing removes presence, so hasLength becomes false and the getter returns 0.
            _builder.clearLength()
        }
        /**
         * <code>optional uint32 length = 4;</code>
         * @return Whether the length field is set.
         */
        fun hasLength(): kotlin.Boolean {
            return _builder.hasLength()
        }
    }
}

/**
 * For example, fsDownloadChunkParams { index = 3 } yields a message with index 3, no download ID,
 * and hasOffset and hasLength both false.
 */
@kotlin.jvm.JvmName("-initializefsDownloadChunkParams")
inline fun fsDownloadChunkParams(block: com.fendarel.agent.proto.FsDownloadChunkParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsDownloadChunkParams =
  com.fendarel.agent.proto.FsDownloadChunkParamsKt.Dsl._create(com.fendarel.agent.proto.FsDownloadChunkParams.newBuilder()).apply { block() }._build()
/**
 * The copy starts from the receiver's values through toBuilder, so only the fields assigned in the
 * block differ in the result.
 */
inline fun com.fendarel.agent.proto.FsDownloadChunkParams.copy(block: com.fendarel.agent.proto.FsDownloadChunkParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsDownloadChunkParams =
  com.fendarel.agent.proto.FsDownloadChunkParamsKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Returns null rather than a Uuid when download_id is unset, and the Dsl's downloadIdOrNull
 * reaches this through its builder.
 */
val com.fendarel.agent.proto.FsDownloadChunkParamsOrBuilder.downloadIdOrNull: com.fendarel.agent.proto.Uuid?
  get() = if (hasDownloadId()) getDownloadId() else null
