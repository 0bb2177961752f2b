package com.fendarel.agent.shared.util

import com.fendarel.agent.proto.FsLocator
import java.io.File
import java.io.IOException
import java.nio.file.Path

/**
 * Changes made through file locators that point into archives (an archive chain or an entry path):
 * writing, deleting, creating, replacing and copying paths inside an archive, extracting into one,
 * and the physical copy and recursive delete the file services build on.
 */
object ArchiveMutationIO {
    @Throws(IOException::class)
    fun deleteRecursively(path: Path): Unit = TODO("files")

    fun isArchiveLocator(locator: FsLocator): Boolean = TODO("files")

    fun writeFile(serverRoot: File, locator: FsLocator, source: Path): Unit = TODO("files")

    fun delete(serverRoot: File, locator: FsLocator): Unit = TODO("files")

    fun mkdir(serverRoot: File, locator: FsLocator): Unit = TODO("files")

    /** Copies a file or a whole directory tree. */
    fun copyPath(source: Path, target: Path): Unit = TODO("files")

    fun replacePath(serverRoot: File, locator: FsLocator, source: Path): Unit = TODO("files")

    /** Returns the number of entries extracted. */
    fun extractArchiveInto(serverRoot: File, destination: FsLocator, archive: Path): Int = TODO("files")

    /** The copy keeps the source's file name. */
    fun copyIntoDirectory(serverRoot: File, destinationDirectory: FsLocator, source: Path): Unit = TODO("files")
}
