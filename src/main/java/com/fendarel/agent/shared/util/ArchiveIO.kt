package com.fendarel.agent.shared.util

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * Archive formats by file name, and whole-archive work on the physical file system: building an
 * archive from the contents of a directory and extracting an archive into a directory.
 */
object ArchiveIO {
    enum class ArchiveFormat {
        ZIP,
    }

    /** The zip format, also under the .jar name. */
    fun isSupportedArchiveName(name: String): Boolean = detectFormat(name) != null

    /** Throws for a name whose format is not supported. */
    fun requireFormat(name: String): ArchiveFormat =
        detectFormat(name) ?: throw IllegalArgumentException("Unsupported archive format: $name")

    fun detectFormat(name: String): ArchiveFormat? {
        val lower = name.lowercase()
        return if (lower.endsWith(".zip") || lower.endsWith(".jar")) ArchiveFormat.ZIP else null
    }

    /** The entries are the paths below [sourceDir], with "/" after directory names. */
    fun writeArchive(sourceDir: Path, destination: Path, format: ArchiveFormat) {
        ZipOutputStream(Files.newOutputStream(destination)).use { zip ->
            Files.walk(sourceDir).use { paths ->
                for (path in paths.sorted().toList()) {
                    if (path == sourceDir) continue
                    val directory = Files.isDirectory(path)
                    zip.putNextEntry(ZipEntry(sourceDir.relativize(path).joinToString("/") + if (directory) "/" else ""))
                    if (!directory) Files.copy(path, zip)
                    zip.closeEntry()
                }
            }
        }
    }

    /** Returns the number of entries extracted. [destinationDir] may lie in another file system. */
    fun extractArchive(archive: Path, destinationDir: Path): Int =
        ZipFile(archive.toFile()).use { extractEntries(it, "", destinationDir) }

    /**
     * Extracts the entries whose names start with [prefix], without it, below [destination];
     * an entry that would land outside [destination] is refused.
     */
    internal fun extractEntries(zip: ZipFile, prefix: String, destination: Path): Int {
        val base = destination.normalize()
        var count = 0
        for (entry in zip.entries()) {
            if (!entry.name.startsWith(prefix)) continue
            val target = base.resolve(entry.name.removePrefix(prefix)).normalize()
            if (!target.startsWith(base)) {
                throw SecurityException("Archive entry outside the destination: ${entry.name}")
            }
            if (entry.isDirectory) {
                Files.createDirectories(target)
            } else {
                Files.createDirectories(target.parent)
                zip.getInputStream(entry).use { Files.copy(it, target, StandardCopyOption.REPLACE_EXISTING) }
            }
            count++
        }
        return count
    }
}
