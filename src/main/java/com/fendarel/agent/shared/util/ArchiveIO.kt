package com.fendarel.agent.shared.util

import java.nio.file.Path

/**
 * Archive formats by file name, and whole-archive work on the physical file system: building an
 * archive from the contents of a directory and extracting an archive into a directory.
 */
object ArchiveIO {
    enum class ArchiveFormat {
        ZIP,
    }

    fun isSupportedArchiveName(name: String): Boolean = TODO("files")

    /** Throws for a name whose format is not supported. */
    fun requireFormat(name: String): ArchiveFormat = TODO("files")

    fun detectFormat(name: String): ArchiveFormat? = TODO("files")

    fun writeArchive(sourceDir: Path, destination: Path, format: ArchiveFormat): Unit = TODO("files")

    /** Returns the number of entries extracted. */
    fun extractArchive(archive: Path, destinationDir: Path): Int = TODO("files")
}
