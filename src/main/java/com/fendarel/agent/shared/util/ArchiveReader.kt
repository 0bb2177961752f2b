package com.fendarel.agent.shared.util

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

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
        ZipFile(archive.toFile()).use { zip -> zip.getInputStream(fileEntry(zip, entryPath)).use { it.readAllBytes() } }

    /** The temp file's name ends with the entry's name, so a nested archive keeps its format. */
    fun materializeEntry(
        archive: Path,
        format: ArchiveIO.ArchiveFormat,
        entryPath: String,
        tempDirectory: Path,
    ): Path = ZipFile(archive.toFile()).use { zip ->
        val entry = fileEntry(zip, entryPath)
        val target = Files.createTempFile(tempDirectory, "fendarel-entry-", "-" + entryPath.substringAfterLast('/'))
        try {
            zip.getInputStream(entry).use { Files.copy(it, target, StandardCopyOption.REPLACE_EXISTING) }
        } catch (error: Exception) {
            Files.deleteIfExists(target)
            throw error
        }
        target
    }

    /**
     * A file entry, a directory's sub-tree or ("") the whole archive, under its own name inside a
     * new temp directory, which is the cleanup path.
     */
    fun materializePath(
        archive: Path,
        format: ArchiveIO.ArchiveFormat,
        entryPath: String,
        tempDirectory: Path,
    ): MaterializedPath {
        val cleanup = Files.createTempDirectory(tempDirectory, "fendarel-archive-")
        try {
            ZipFile(archive.toFile()).use { zip ->
                val name = entryPath.substringAfterLast('/').ifEmpty { archive.fileName.toString().substringBeforeLast('.') }
                val target = cleanup.resolve(name)
                val file = zip.getEntry(entryPath)?.takeIf { entryPath.isNotEmpty() && !it.isDirectory }
                if (file != null) {
                    zip.getInputStream(file).use { Files.copy(it, target) }
                } else {
                    Files.createDirectories(target)
                    val extracted = ArchiveIO.extractEntries(zip, if (entryPath.isEmpty()) "" else "$entryPath/", target)
                    require(extracted > 0 || entryPath.isEmpty()) { "Path does not exist in archive: $entryPath" }
                }
                return MaterializedPath(target, cleanup)
            }
        } catch (error: Exception) {
            ArchiveMutationIO.deleteRecursively(cleanup)
            throw error
        }
    }

    /**
     * The direct children of [directoryPath]; a directory that has no entry of its own but holds
     * entries is listed too.
     */
    fun listEntries(archive: Path, format: ArchiveIO.ArchiveFormat, directoryPath: String): List<Entry> =
        ZipFile(archive.toFile()).use { zip ->
            val prefix = if (directoryPath.isEmpty()) "" else "$directoryPath/"
            val children = LinkedHashMap<String, Entry>()
            for (entry in zip.entries()) {
                val rest = entry.name.takeIf { it.startsWith(prefix) }?.removePrefix(prefix)
                if (rest.isNullOrEmpty()) continue
                val name = rest.substringBefore('/')
                val directory = rest.contains('/')
                if (directory && rest != "$name/" && name in children) continue
                val size = if (directory) 0L else entry.size
                children[name] = Entry(name, prefix + name, directory, size, entry.time.coerceAtLeast(0L))
            }
            children.values.toList()
        }

    private fun fileEntry(zip: ZipFile, entryPath: String): ZipEntry =
        zip.getEntry(entryPath)?.takeIf { !it.isDirectory }
            ?: throw IllegalArgumentException("No file in archive at: $entryPath")
}
