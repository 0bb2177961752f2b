package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker

/**
 * DSL for FsDownloadChunkResult. Every property reads and writes straight through to the wrapped
 * builder, so this class keeps no state of its own.
 */
object FsDownloadChunkResultKt {
    @Suppress("NAME_SHADOWING")
    @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @ProtoDslMarker
    class Dsl private constructor(
        private val _builder: com.fendarel.agent.proto.FsDownloadChunkResult.Builder
    ) {
        companion object {
            /**
             * These are internal but are called from the public inline fsDownloadChunkResult and
             * copy, so they need PublishedApi. JvmSynthetic hides them from Java callers.
             */
            @kotlin.jvm.JvmSynthetic
            @kotlin.PublishedApi
            internal fun _create(builder: com.fendarel.agent.proto.FsDownloadChunkResult.Builder): Dsl = Dsl(builder)
        }

        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _build(): com.fendarel.agent.proto.FsDownloadChunkResult = _builder.build()

        /**
         * This field has no has-method. After clearData it reads as an empty ByteString, the same
         * as an explicitly empty chunk.
         */
        var data: com.fendarel.agent.shadow.protobuf.ByteString
            @JvmName("getData")
            get() = _builder.getData()
            @JvmName("setData")
            set(value) {
                _builder.setData(value)
            }
        fun clearData() {
            _builder.clearData()
        }

        /**
         * Like offset, complete and checksum, this field tracks no presence. Clearing it gives 0
         * (false or empty for the others), and readers cannot tell that from a sent value.
         */
        var index: kotlin.Int
            @JvmName("getIndex")
            get() = _builder.getIndex()
            @JvmName("setIndex")
            set(value) {
                _builder.setIndex(value)
            }
        fun clearIndex() {
            _builder.clearIndex()
        }

        var offset: kotlin.Long
            @JvmName("getOffset")
            get() = _builder.getOffset()
            @JvmName("setOffset")
            set(value) {
                _builder.setOffset(value)
            }
        fun clearOffset() {
            _builder.clearOffset()
        }

        var complete: kotlin.Boolean
            @JvmName("getComplete")
            get() = _builder.getComplete()
            @JvmName("setComplete")
            set(value) {
                _builder.setComplete(value)
            }
        fun clearComplete() {
            _builder.clearComplete()
        }

        var checksum: kotlin.String
            @JvmName("getChecksum")
            get() = _builder.getChecksum()
            @JvmName("setChecksum")
            set(value) {
                _builder.setChecksum(value)
            }
        fun clearChecksum() {
            _builder.clearChecksum()
        }
    }
}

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
