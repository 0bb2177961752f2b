package com.fendarel.agent.shared.util

import com.fendarel.agent.proto.FsLocator
import java.io.File
import java.io.IOException
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.StandardCopyOption

/**
 * Changes made through file locators that point into archives (an archive chain or an entry path):
 * writing, deleting, creating, replacing and copying paths inside an archive, extracting into one,
 * and the physical copy and recursive delete the file services build on.
 */
object ArchiveMutationIO {
    /** A missing path is left alone. */
    @Throws(IOException::class)
    fun deleteRecursively(path: Path) {
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) return
        Files.walk(path).use { paths -> paths.sorted(Comparator.reverseOrder()).toList().forEach(Files::delete) }
    }

    fun isArchiveLocator(locator: FsLocator): Boolean =
        FsLocatorIO.hasArchiveContext(locator) || FsLocatorIO.hasEntryPath(locator)

    fun writeFile(serverRoot: File, locator: FsLocator, source: Path) = withTarget(serverRoot, locator, false) { target ->
        target.parent?.let { Files.createDirectories(it) }
        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING)
    }

    fun delete(serverRoot: File, locator: FsLocator) = withTarget(serverRoot, locator, false) { target ->
        require(Files.exists(target)) { "Path does not exist: $target" }
        deleteRecursively(target)
    }

    fun mkdir(serverRoot: File, locator: FsLocator) = withTarget(serverRoot, locator, true) { target ->
        Files.createDirectories(target)
    }

    /** Copies a file or a whole directory tree; the two paths may lie in different file systems. */
    fun copyPath(source: Path, target: Path) {
        Files.walk(source).use { paths ->
            for (path in paths.toList()) {
                val relative = source.relativize(path).toString()
                val destination = if (relative.isEmpty()) target else target.resolve(relative)
                if (Files.isDirectory(path)) {
                    Files.createDirectories(destination)
                } else {
                    destination.parent?.let { Files.createDirectories(it) }
                    Files.copy(path, destination, StandardCopyOption.REPLACE_EXISTING)
                }
            }
        }
    }

    fun replacePath(serverRoot: File, locator: FsLocator, source: Path) = withTarget(serverRoot, locator, false) { target ->
        deleteRecursively(target)
        copyPath(source, target)
    }

    /** Returns the number of entries extracted. */
    fun extractArchiveInto(serverRoot: File, destination: FsLocator, archive: Path): Int =
        withTarget(serverRoot, destination, true) { target ->
            Files.createDirectories(target)
            ArchiveIO.extractArchive(archive, target)
        }

    /** The copy keeps the source's file name. */
    fun copyIntoDirectory(serverRoot: File, destinationDirectory: FsLocator, source: Path) =
        withTarget(serverRoot, destinationDirectory, true) { target ->
            require(Files.isDirectory(target)) { "Destination is not a directory: $target" }
            copyPath(source, target.resolve(source.fileName.toString()))
        }

    /**
     * Runs [block] on the path the locator names, in the zip file system of its innermost archive
     * (or on the physical file system, for an entry path below a directory). Each nested archive is
     * copied out, changed and copied back. A locator naming a nested archive without an entry path
     * means its root where [container] is set, and otherwise the nested archive itself.
     */
    private fun <T> withTarget(serverRoot: File, locator: FsLocator, container: Boolean, block: (Path) -> T): T {
        var anchor = PathSecurity.resolveSecure(serverRoot, locator.path)
        val chain = locator.archiveChainList.map(FsLocatorIO::locatorArchivePathToRelative).filter { it.isNotEmpty() }.toMutableList()
        var entry = if (locator.hasEntryPath()) FsLocatorIO.locatorArchivePathToRelative(locator.entryPath) else ""
        if (entry.isEmpty() && chain.isNotEmpty() && !container) {
            entry = chain.removeAt(chain.size - 1)
        }
        if (anchor.isDirectory) {
            if (chain.isEmpty()) {
                return block(FsLocatorIO.resolveChild(anchor, entry).toPath())
            }
            anchor = FsLocatorIO.resolveChild(anchor, chain.removeAt(0))
        }
        require(anchor.isFile && ArchiveIO.isSupportedArchiveName(anchor.name)) { "Not a supported archive: ${locator.path}" }
        return inArchive(anchor.toPath(), chain, entry, block)
    }

    private fun <T> inArchive(archive: Path, chain: List<String>, entry: String, block: (Path) -> T): T {
        FileSystems.newFileSystem(archive).use { zip ->
            val root = zip.getPath("/")
            if (chain.isEmpty()) {
                return block(if (entry.isEmpty()) root else root.resolve(entry))
            }
            val nested = root.resolve(chain[0])
            require(Files.isRegularFile(nested)) { "Not a file in archive: ${chain[0]}" }
            val temp = Files.createTempFile("fendarel-nested-", "-" + nested.fileName)
            try {
                Files.copy(nested, temp, StandardCopyOption.REPLACE_EXISTING)
                val result = inArchive(temp, chain.drop(1), entry, block)
                Files.copy(temp, nested, StandardCopyOption.REPLACE_EXISTING)
                return result
            } finally {
                Files.deleteIfExists(temp)
            }
        }
    }
}
