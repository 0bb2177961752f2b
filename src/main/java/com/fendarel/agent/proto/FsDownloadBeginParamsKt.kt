package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker

/**
 * Kotlin builder block for FsDownloadBeginParams. Each property reads and writes straight through
 * to the wrapped builder, and nothing is checked here.
 */
object FsDownloadBeginParamsKt {
    /**
     * The marker stops a nested block from quietly setting fields on an outer Dsl receiver.
     */
    @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @ProtoDslMarker
    class Dsl private constructor(
        private val _builder: FsDownloadBeginParams.Builder,
    ) {
        companion object {
            /**
             * Hidden from Java, and published only so the public inline builder functions, which
             * are expanded where they are called, can reach this internal factory.
             */
            @JvmSynthetic
            @PublishedApi
            internal fun _create(builder: FsDownloadBeginParams.Builder): Dsl = Dsl(builder)
        }

        @JvmSynthetic
        @PublishedApi
        internal fun _build(): FsDownloadBeginParams = _builder.build()

        /**
         * <code>.fendarel.agent.v1.FsLocator locator = 1;</code>
         */
        var locator: com.fendarel.agent.proto.FsLocator
            /**
             * An unset message field reads as its default instance, never null. Use hasLocator or
             * locatorOrNull to tell unset from empty.
             */
            @JvmName("getLocator")
            get() = _builder.getLocator()
            @JvmName("setLocator")
            set(value) {
                _builder.setLocator(value)
            }
        /**
         * <code>.fendarel.agent.v1.FsLocator locator = 1;</code>
         */
        fun clearLocator() {
            _builder.clearLocator()
        }
        /**
         * <code>.fendarel.agent.v1.FsLocator locator = 1;</code>
         * @return Whether the locator field is set.
         */
        fun hasLocator(): kotlin.Boolean {
            return _builder.hasLocator()
        }
        /**
         * Returns the value of the locator field, or null if it is unset.
         */
        val Dsl.locatorOrNull: com.fendarel.agent.proto.FsLocator?
            get() = _builder.locatorOrNull

        /**
         * <code>optional uint32 preferred_chunk_size = 2;</code>
         */
        var preferredChunkSize: kotlin.Int
            /**
             * This uint32 is held in a signed Int, so values above 2147483647 read back negative.
             * For example, 4294967295 reads as -1.
             */
            @JvmName("getPreferredChunkSize")
            get() = _builder.getPreferredChunkSize()
            @JvmName("setPreferredChunkSize")
            set(value) {
                _builder.setPreferredChunkSize(value)
            }
        /**
         * <code>optional uint32 preferred_chunk_size = 2;</code>
         */
        fun clearPreferredChunkSize() {
            // Clearing drops presence, so hasPreferredChunkSize turns false instead of reporting a
            // set zero.
            _builder.clearPreferredChunkSize()
        }
        /**
         * <code>optional uint32 preferred_chunk_size = 2;</code>
         * @return Whether the preferredChunkSize field is set.
         */
        fun hasPreferredChunkSize(): kotlin.Boolean {
            return _builder.hasPreferredChunkSize()
        }

        /**
         * <code>optional uint64 resume_offset = 3;</code>
         */
        var resumeOffset: kotlin.Long
            /**
             * This uint64 is held in a signed Long, so offsets at or above 2^63 read back
             * negative.
             */
            @JvmName("getResumeOffset")
            get() = _builder.getResumeOffset()
            @JvmName("setResumeOffset")
            set(value) {
                _builder.setResumeOffset(value)
            }
        /**
         * <code>optional uint64 resume_offset = 3;</code>
         */
        fun clearResumeOffset() {
            _builder.clearResumeOffset()
        }
        /**
         * <code>optional uint64 resume_offset = 3;</code>
         * @return Whether the resumeOffset field is set.
         */
        fun hasResumeOffset(): kotlin.Boolean {
            return _builder.hasResumeOffset()
        }

        /**
         * <code>.fendarel.agent.v1.RequestOptions request = 4;</code>
         */
        var request: com.fendarel.agent.proto.RequestOptions
            /**
             * Like locator, an unset request reads as a default instance. Check hasRequest or
             * requestOrNull first.
             */
            @JvmName("getRequest")
            get() = _builder.getRequest()
            @JvmName("setRequest")
            set(value) {
                _builder.setRequest(value)
            }
        /**
         * <code>.fendarel.agent.v1.RequestOptions request = 4;</code>
         */
        fun clearRequest() {
            _builder.clearRequest()
        }
        /**
         * <code>.fendarel.agent.v1.RequestOptions request = 4;</code>
         * @return Whether the request field is set.
         */
        fun hasRequest(): kotlin.Boolean {
            return _builder.hasRequest()
        }
        /**
         * Returns the value of the request field, or null if it is unset.
         */
        val Dsl.requestOrNull: com.fendarel.agent.proto.RequestOptions?
            get() = _builder.requestOrNull
    }
}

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
