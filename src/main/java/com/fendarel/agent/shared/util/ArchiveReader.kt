package com.fendarel.agent.shared.util

import java.nio.file.Path

/**
 * Reads inside an archive without changing it: one entry's bytes, one entry or a whole sub-tree
 * extracted into a temp directory, and the direct children of a directory in the archive. Entry
 * paths are relative to the archive and "/"-separated; "" is the archive root.
 */
object ArchiveReader {
    /**
     * An extracted sub-tree: [path] is what the caller uses, [cleanupPath] what it deletes when done.
     * The two need not be equal.
     */
    class MaterializedPath(
        private val path: Path,
        private val cleanupPath: Path,
    ) {
        fun path(): Path = path

        fun cleanupPath(): Path = cleanupPath
    }

    /** One direct child in an archive listing; [lastModified] is in epoch milliseconds. */
    class Entry(
        private val name: String,
        private val path: String,
        private val directory: Boolean,
        private val size: Long,
        private val lastModified: Long,
    ) {
        fun name(): String = name

        fun path(): String = path

        fun directory(): Boolean = directory

        fun size(): Long = size

        fun lastModified(): Long = lastModified
    }

    fun readEntryBytes(archive: Path, format: ArchiveIO.ArchiveFormat, entryPath: String): ByteArray =
        TODO("files")

    fun materializeEntry(
        archive: Path,
        format: ArchiveIO.ArchiveFormat,
        entryPath: String,
        tempDirectory: Path,
    ): Path = TODO("files")

    fun materializePath(
        archive: Path,
        format: ArchiveIO.ArchiveFormat,
        entryPath: String,
        tempDirectory: Path,
    ): MaterializedPath = TODO("files")

    fun listEntries(archive: Path, format: ArchiveIO.ArchiveFormat, directoryPath: String): List<Entry> =
        TODO("files")
}
