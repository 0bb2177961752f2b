package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker

/**
 * DSL for FsLocator. Writes go directly into the wrapped builder.
 */
object FsLocatorKt {
    @Suppress("NAME_SHADOWING")
    @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    @ProtoDslMarker
    class Dsl private constructor(
        private val _builder: com.fendarel.agent.proto.FsLocator.Builder
    ) {
        companion object {
            @kotlin.jvm.JvmSynthetic
            @kotlin.PublishedApi
            internal fun _create(builder: com.fendarel.agent.proto.FsLocator.Builder): Dsl = Dsl(builder)
        }

        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _build(): com.fendarel.agent.proto.FsLocator = _builder.build()

        /**
         * path tracks no presence. After clearPath it reads the same as a value explicitly set to
         * the default.
         */
        var path: kotlin.String
            @JvmName("getPath")
            get() = _builder.getPath()
            @JvmName("setPath")
            set(value) {
                _builder.setPath(value)
            }
        fun clearPath() {
            _builder.clearPath()
        }

        /**
         * Each read wraps the builder's current list. Entries change only through the add,
         * plusAssign, set and clear extensions below, and each of those writes to the builder.
         */
        val archiveChain: com.fendarel.agent.shadow.protobuf.kotlin.DslList<kotlin.String, ArchiveChainProxy>
            @kotlin.jvm.JvmSynthetic
            get() = com.fendarel.agent.shadow.protobuf.kotlin.DslList(
                _builder.getArchiveChainList()
            )
        /**
         * This appends, so call order becomes list order. For example, add("a") then +=
         * listOf("b", "c") gives [a, b, c].
         */
        @kotlin.jvm.JvmSynthetic
        @JvmName("addArchiveChain")
        fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<kotlin.String, ArchiveChainProxy>.add(value: kotlin.String) {
            _builder.addArchiveChain(value)
        }
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("plusAssignArchiveChain")
        @Suppress("NOTHING_TO_INLINE")
        inline operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<kotlin.String, ArchiveChainProxy>.plusAssign(value: kotlin.String) {
            add(value)
        }
        @kotlin.jvm.JvmSynthetic
        @JvmName("addAllArchiveChain")
        fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<kotlin.String, ArchiveChainProxy>.addAll(values: kotlin.collections.Iterable<kotlin.String>) {
            _builder.addAllArchiveChain(values)
        }
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("plusAssignAllArchiveChain")
        @Suppress("NOTHING_TO_INLINE")
        inline operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<kotlin.String, ArchiveChainProxy>.plusAssign(values: kotlin.collections.Iterable<kotlin.String>) {
            addAll(values)
        }
        /**
         * This replaces an existing entry and cannot grow the list. Use an index in 0 until the
         * list's size.
         */
        @kotlin.jvm.JvmSynthetic
        @JvmName("setArchiveChain")
        operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<kotlin.String, ArchiveChainProxy>.set(index: kotlin.Int, value: kotlin.String) {
            _builder.setArchiveChain(index, value)
        }
        // Removes every entry; shares its JVM name with the indexed setter above.
        @kotlin.jvm.JvmSynthetic
        @JvmName("setArchiveChain")
        fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<kotlin.String, ArchiveChainProxy>.clear() {
            _builder.clearArchiveChain()
        }

        /**
         * Unlike path, this field tracks presence. hasEntryPath tells never-set apart from set,
         * whatever the value.
         */
        var entryPath: kotlin.String
            @JvmName("getEntryPath")
            get() = _builder.getEntryPath()
            @JvmName("setEntryPath")
            set(value) {
                _builder.setEntryPath(value)
            }
        fun clearEntryPath() {
            _builder.clearEntryPath()
        }
        fun hasEntryPath(): kotlin.Boolean {
            return _builder.hasEntryPath()
        }
        /**
         * The private constructor means this is never created. It only tags DslList so these
         * extensions apply to archiveChain and not to any other String list.
         */
        class ArchiveChainProxy private constructor() : com.fendarel.agent.shadow.protobuf.kotlin.DslProxy()
    }
}
