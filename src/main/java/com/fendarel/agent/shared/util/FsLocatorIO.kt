/*
 * Resolves a file-system locator into something that can be listed, read or turned into a local
 * file, whether it names a plain path, a folder or an entry inside nested archives.
 * ResolvedContext.resolve checks the locator's path against the server root and extracts each
 * archive in the chain to a temporary file. It records whether the target is a directory, a plain
 * file or an archive. Each operation then branches on which of those three is set. Temporary files
 * collect in the context's list and are deleted when the context closes. The object-level helpers
 * close it right away for listing and reading, but hand it to the caller through MaterializedFile.
 */
package com.fendarel.agent.shared.util

import com.fendarel.agent.proto.FileEntry
import com.fendarel.agent.proto.FsLocator
import com.fendarel.agent.shared.proto.ProtoMetadata
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.Objects
import java.util.zip.ZipFile

object FsLocatorIO {
    /**
     * Holds one resolved locator: at most one of physicalDirectory, physicalFile and archiveFile
     * decides how each operation behaves, and entryPath is the relative path to look up inside it.
     * It owns every temporary extraction in tempFiles until close.
     */
    class ResolvedContext(
        val serverRoot: File,
        val locator: FsLocator,
        val anchor: File,
        val physicalDirectory: File?,
        val physicalFile: File?,
        val archiveFile: File?,
        val archiveWritable: Boolean,
        val entryPath: String,
        val tempFiles: MutableList<Path>
    ) : AutoCloseable {
        /**
         * Makes close idempotent, so closing both a MaterializedFile and its context deletes the
         * temporary files only once.
         */
        internal var closed = false

        @Throws(IOException::class)
        fun listEntries(): List<FileEntry> {
            // An archive context lists inside the innermost extracted archive. Its children's
            // locators are built from the locator's path and chain.
            archiveFile?.let {
                return listArchiveEntries(it.toPath(), entryPath, archiveBaseLocator(), archiveWritable)
            }

            // Under a directory, the entry path is a relative child. If that child is an archive
            // file, the archive's root is listed as if it were a folder.
            physicalDirectory?.let { directory ->
                if (entryPath.isEmpty()) {
                    return listPhysicalDirectory(directory)
                }
                val child = resolveChild(directory, entryPath)
                if (child.isDirectory) {
                    return listPhysicalDirectory(child)
                }
                if (child.isFile && isSupportedArchiveName(child.name)) {
                    return listArchiveEntries(child.toPath(), "", buildPhysicalLocator(serverRoot, child), child.canWrite())
                }
                throw IllegalArgumentException("Not a directory: ${PathSecurity.absolutePath(child)}")
            }

            // A plain file can only be listed if its name is a supported archive. Its entries then
            // get locators rooted at the file itself, with no archive chain.
            physicalFile?.let { file ->
                if (entryPath.isEmpty()) {
                    if (!isSupportedArchiveName(file.name)) {
                        throw IllegalArgumentException("Not a directory or supported archive: ${file.path.replace('\\', '/')}")
                    }
                    return listArchiveEntries(file.toPath(), "", buildPhysicalLocator(serverRoot, file), file.canWrite())
                }
                if (!isSupportedArchiveName(file.name)) {
                    throw IllegalArgumentException("Not a directory: ${file.path.replace('\\', '/')}")
                }
                return listArchiveEntries(file.toPath(), entryPath, buildPhysicalLocator(serverRoot, file), file.canWrite())
            }

            throw IllegalArgumentException("Path does not exist: ${anchor.path.replace('\\', '/')}")
        }

        @Throws(IOException::class)
        fun readBytes(): ByteArray {
            archiveFile?.let { archive ->
                if (entryPath.isEmpty() && locator.archiveChainCount == 0 && anchor.isFile) {
                    return Files.readAllBytes(anchor.toPath())
                }
                if (entryPath.isEmpty()) {
                    throw IllegalArgumentException("Not a file: archive root")
                }
                // For archive entries, the format comes from the archive file's name, and the
                // entry bytes are read straight from the archive without extracting them to disk.
                return ArchiveReader.readEntryBytes(archive.toPath(), ArchiveIO.requireFormat(archive.name), entryPath)
            }

            physicalDirectory?.let { directory ->
                if (entryPath.isEmpty()) {
                    throw IllegalArgumentException("Not a file: ${directory.path.replace('\\', '/')}")
                }
                val child = resolveChild(directory, entryPath)
                if (!child.isFile) {
                    throw IllegalArgumentException("Not a file: ${PathSecurity.absolutePath(child)}")
                }
                return Files.readAllBytes(child.toPath())
            }

            physicalFile?.let { file ->
                if (entryPath.isEmpty()) {
                    return Files.readAllBytes(file.toPath())
                }
                if (!isSupportedArchiveName(file.name)) {
                    throw IllegalArgumentException("Not a file: ${file.path.replace('\\', '/')}")
                }
                return ArchiveReader.readEntryBytes(file.toPath(), ArchiveIO.requireFormat(file.name), entryPath)
            }

            throw IllegalArgumentException("Path does not exist: ${anchor.path.replace('\\', '/')}")
        }

        /**
         * Returns a single regular file. Physical files are handed back in place and marked not
         * temporary. Archive entries are extracted into tempDirectory, and the copy is registered
         * for deletion when the context closes.
         */
        @Throws(IOException::class)
        fun materializeFile(tempDirectory: File): MaterializedFile {
            archiveFile?.let { archive ->
                if (entryPath.isEmpty() && locator.archiveChainCount == 0 && anchor.isFile) {
                    return MaterializedFile(anchor, this, temporary = false)
                }
                if (entryPath.isEmpty()) {
                    throw IllegalArgumentException("Not a file: archive root")
                }
                val extracted = ArchiveReader.materializeEntry(
                    archive.toPath(),
                    ArchiveIO.requireFormat(archive.name),
                    entryPath,
                    tempDirectory.toPath()
                )
                // Registering the extraction here ties its lifetime to the context, so closing the
                // returned MaterializedFile removes it.
                tempFiles.add(extracted)
                return MaterializedFile(extracted.toFile(), this, temporary = true)
            }

            physicalDirectory?.let { directory ->
                if (entryPath.isEmpty()) {
                    throw IllegalArgumentException("Not a file: ${directory.path.replace('\\', '/')}")
                }
                val child = resolveChild(directory, entryPath)
                if (!child.isFile) {
                    throw IllegalArgumentException("Not a file: ${PathSecurity.absolutePath(child)}")
                }
                return MaterializedFile(child, this, temporary = false)
            }

            physicalFile?.let { file ->
                if (entryPath.isEmpty()) {
                    return MaterializedFile(file, this, temporary = false)
                }
                if (!isSupportedArchiveName(file.name)) {
                    throw IllegalArgumentException("Not a file: ${file.path.replace('\\', '/')}")
                }
                val extracted = ArchiveReader.materializeEntry(
                    file.toPath(),
                    ArchiveIO.requireFormat(file.name),
                    entryPath,
                    tempDirectory.toPath()
                )
                tempFiles.add(extracted)
                return MaterializedFile(extracted.toFile(), this, temporary = true)
            }

            throw IllegalArgumentException("Path does not exist: ${anchor.path.replace('\\', '/')}")
        }

        /**
         * Like materializeFile, but it also accepts directories. Inside an archive, a folder path,
         * or the root when entryPath is empty, is extracted as a tree.
         */
        @Throws(IOException::class)
        fun materializePath(tempDirectory: File): MaterializedFile {
            archiveFile?.let { archive ->
                val extracted = ArchiveReader.materializePath(
                    archive.toPath(),
                    ArchiveIO.requireFormat(archive.name),
                    entryPath,
                    tempDirectory.toPath()
                )
                // The path registered for deletion is cleanupPath, which is kept separate from the
                // returned path so that close removes the whole extraction.
                tempFiles.add(extracted.cleanupPath())
                return MaterializedFile(extracted.path().toFile(), this, temporary = true)
            }

            physicalDirectory?.let { directory ->
                if (entryPath.isEmpty()) {
                    return MaterializedFile(directory, this, temporary = false)
                }
                val child = resolveChild(directory, entryPath)
                if (!child.exists()) {
                    throw IllegalArgumentException("Path does not exist: ${PathSecurity.absolutePath(child)}")
                }
                return MaterializedFile(child, this, temporary = false)
            }

            physicalFile?.let { file ->
                if (entryPath.isEmpty()) {
                    // A plain archive file with no entry path is extracted in full, so the caller
                    // gets its contents as a directory tree. A non-archive file is returned as is.
                    if (isSupportedArchiveName(file.name)) {
                        val extracted = ArchiveReader.materializePath(
                            file.toPath(),
                            ArchiveIO.requireFormat(file.name),
                            "",
                            tempDirectory.toPath()
                        )
                        tempFiles.add(extracted.cleanupPath())
                        return MaterializedFile(extracted.path().toFile(), this, temporary = true)
                    }
                    return MaterializedFile(file, this, temporary = false)
                }
                if (!isSupportedArchiveName(file.name)) {
                    throw IllegalArgumentException("Not a file: ${file.path.replace('\\', '/')}")
                }
                val extracted = ArchiveReader.materializePath(
                    file.toPath(),
                    ArchiveIO.requireFormat(file.name),
                    entryPath,
                    tempDirectory.toPath()
                )
                tempFiles.add(extracted.cleanupPath())
                return MaterializedFile(extracted.path().toFile(), this, temporary = true)
            }

            throw IllegalArgumentException("Path does not exist: ${anchor.path.replace('\\', '/')}")
        }

        /**
         * listFiles returns null when the directory can't be read, and that case yields an empty
         * list rather than an error.
         */
        fun listPhysicalDirectory(directory: File): List<FileEntry> {
            return directory.listFiles()
                ?.map { buildPhysicalEntry(serverRoot, it) }
                ?: emptyList()
        }

        /**
         * Keeps the path and archive chain but drops entryPath, so each child locator can set its
         * own entry path from the listing.
         */
        fun archiveBaseLocator(): FsLocator {
            return FsLocator.newBuilder()
                .setPath(locator.path)
                .addAllArchiveChain(locator.archiveChainList)
                .build()
        }

        @Throws(IOException::class)
        fun listArchiveEntries(
            archivePath: Path,
            targetPath: String,
            baseLocator: FsLocator,
            writable: Boolean
        ): List<FileEntry> {
            val normalizedPath = normalizeRelativePath(targetPath)
            // If the target's last segment is itself an archive, that inner archive is extracted
            // and its root is listed instead of treating it as a directory. Its entries' locators
            // add it to the archive chain.
            if (normalizedPath.isNotEmpty() && isSupportedArchiveName(Path.of(normalizedPath).fileName.toString())) {
                val extracted = ArchiveReader.materializeEntry(
                    archivePath,
                    ArchiveIO.requireFormat(archivePath.fileName.toString()),
                    normalizedPath,
                    Path.of(System.getProperty("java.io.tmpdir"))
                )
                tempFiles.add(extracted)
                // Example: base chain ["/a.zip"] and target "lib/b.jar" give a chain of ["/a.zip",
                // "/lib/b.jar"], and the listing of b.jar starts again at its root.
                val nestedLocator = baseLocator.toBuilder().addArchiveChain(normalizeLocatorArchivePath(normalizedPath)).build()
                return listArchiveEntries(extracted, "", nestedLocator, writable)
            }
            val entries = mutableListOf<FileEntry>()
            val archiveEntries = ArchiveReader.listEntries(
                archivePath,
                ArchiveIO.requireFormat(archivePath.fileName.toString()),
                normalizedPath
            )
            // An empty listing is an error only for a sub-path that the archive holds no folder
            // entry for. An archive root, or an empty folder, with no entries yields an empty list.
            if (archiveEntries.isEmpty() && normalizedPath.isNotEmpty() &&
                ZipFile(archivePath.toFile()).use { it.getEntry("$normalizedPath/") } == null) {
                throw IllegalArgumentException("Not a directory: $normalizedPath")
            }
            // Each entry's path is absolute within its archive, such as "/lib/x.txt". Its locator
            // reuses the base path and chain, and every entry shares the writable flag of the
            // outermost physical archive.
            for (archiveEntry in archiveEntries) {
                entries += buildArchiveEntry(
                    name = archiveEntry.name(),
                    fullPath = normalizeLocatorArchivePath(archiveEntry.path()),
                    directory = archiveEntry.directory(),
                    size = archiveEntry.size(),
                    lastModified = archiveEntry.lastModified(),
                    childLocator = buildArchiveChildLocator(baseLocator, archiveEntry.path()),
                    writable = writable
                )
            }
            return entries
        }

        /**
         * Deletion failures are logged at debug level and skipped, so every remaining temporary
         * file is still tried.
         */
        override fun close() {
            if (closed) {
                return
            }
            closed = true
            tempFiles.forEach { tempFile ->
                try {
                    ArchiveMutationIO.deleteRecursively(tempFile)
                } catch (error: IOException) {
                    logger.debug(error) { "Failed to delete temporary archive file $tempFile" }
                }
            }
        }

        companion object {
            @Throws(IOException::class)
            fun resolve(serverRoot: File, rawLocator: FsLocator): ResolvedContext {
                require(rawLocator.path.isNotBlank()) { "Locator path is required" }

                val tempFiles = mutableListOf<Path>()
                try {
                    val anchor = PathSecurity.resolveSecure(serverRoot, rawLocator.path)
                    // The anchor is at most one of directory or file. If it is neither, both stay
                    // null and the operations report that the path doesn't exist.
                    var directory: File? = anchor.takeIf { it.isDirectory }
                    var file: File? = anchor.takeIf { it.isFile }
                    var currentArchiveFile: File? = null
                    var currentArchiveWritable = false
                    // A locator whose entry path is only "/" counts as archive state here, which
                    // lets a plain archive file be opened at its root.
                    val hasArchiveLocatorState = rawLocator.archiveChainCount > 0 || hasEntryPath(rawLocator)
                    // Turning the anchor into the current archive clears file, so the later
                    // branches treat the target as an archive rather than a plain file.
                    if (file != null && hasArchiveLocatorState && isSupportedArchiveName(file.name)) {
                        currentArchiveFile = file
                        currentArchiveWritable = file.canWrite()
                        file = null
                    }

                    // Example: path "/data" with chain ["/pkg.zip", "/inner.jar"]. The first step
                    // finds data/pkg.zip as a physical archive. The second extracts inner.jar from
                    // it to the system temp directory.
                    for (rawChainEntry in rawLocator.archiveChainList) {
                        val chainEntry = locatorArchivePathToRelative(rawChainEntry)
                        require(chainEntry.isNotEmpty()) { "Archive chain entries cannot target archive root" }

                        // Nested archives are extracted, but currentArchiveWritable keeps the
                        // value taken from the first physical archive file.
                        if (currentArchiveFile != null) {
                            require(isSupportedArchiveName(Path.of(chainEntry).fileName.toString())) {
                                "Unsupported nested archive: $chainEntry"
                            }
                            val extracted = ArchiveReader.materializeEntry(
                                currentArchiveFile.toPath(),
                                ArchiveIO.requireFormat(currentArchiveFile.name),
                                chainEntry,
                                Path.of(System.getProperty("java.io.tmpdir"))
                            )
                            tempFiles.add(extracted)
                            currentArchiveFile = extracted.toFile()
                            continue
                        }

                        // Only the first chain entry can reach this branch, since it replaces the
                        // directory with a physical archive file and clears both directory and
                        // file.
                        if (directory != null) {
                            val nextFile = resolveChild(directory, chainEntry)
                            require(nextFile.isFile) { "Not a file: $chainEntry" }
                            require(isSupportedArchiveName(nextFile.name)) { "Unsupported archive: ${nextFile.name}" }
                            currentArchiveFile = nextFile
                            currentArchiveWritable = nextFile.canWrite()
                            directory = null
                            file = null
                            continue
                        }

                        // With a non-empty chain, an archive anchor has already become
                        // currentArchiveFile. A file reaching this branch therefore has an
                        // unsupported name, and the require fails with that message.
                        if (file != null) {
                            require(isSupportedArchiveName(file.name)) { "Unsupported archive: ${file.name}" }
                            throw IllegalArgumentException("Unable to resolve archive chain")
                        }

                        throw IllegalArgumentException("Unable to resolve archive chain")
                    }

                    // A field that is set but blank becomes ""; a set value without a leading "/"
                    // makes locatorArchivePathToRelative throw.
                    val normalizedEntryPath = if (rawLocator.hasEntryPath()) {
                        locatorArchivePathToRelative(rawLocator.entryPath)
                    } else {
                        ""
                    }

                    val normalizedArchiveChain = rawLocator.archiveChainList
                        .asSequence()
                        .map(FsLocatorIO::locatorArchivePathToRelative)
                        .filter { it.isNotEmpty() }
                        .map(FsLocatorIO::normalizeLocatorArchivePath)
                        .toList()

                    // Only a non-empty entry path is set, so entry paths of "/" and "" both leave
                    // the field unset on the normalized locator.
                    val locator = FsLocator.newBuilder()
                        .setPath(rawLocator.path)
                        .addAllArchiveChain(normalizedArchiveChain)
                        .also { builder ->
                            if (normalizedEntryPath.isNotEmpty()) {
                                builder.entryPath = normalizeLocatorArchivePath(normalizedEntryPath)
                            }
                        }
                        .build()

                    return ResolvedContext(
                        serverRoot = serverRoot,
                        locator = locator,
                        anchor = anchor,
                        physicalDirectory = directory,
                        physicalFile = file,
                        archiveFile = currentArchiveFile,
                        archiveWritable = currentArchiveWritable,
                        entryPath = normalizedEntryPath,
                        tempFiles = tempFiles
                    )
                } catch (error: IOException) {
                    // No context exists yet to own the extractions, so they are deleted here
                    // before the error is passed on.
                    tempFiles.forEach { tempFile ->
                        try {
                            ArchiveMutationIO.deleteRecursively(tempFile)
                        } catch (cleanupError: IOException) {
                            logger.debug(cleanupError) { "Failed to clean up temporary archive file $tempFile" }
                        }
                    }
                    throw error
                } catch (error: RuntimeException) {
                    tempFiles.forEach { tempFile ->
                        try {
                            ArchiveMutationIO.deleteRecursively(tempFile)
                        } catch (cleanupError: IOException) {
                            logger.debug(cleanupError) { "Failed to clean up temporary archive file $tempFile" }
                        }
                    }
                    throw error
                }
            }
        }
    }

    /**
     * Wraps a usable local file together with the context that owns it. Closing it closes the
     * whole context, which deletes that context's temporary files.
     */
    class MaterializedFile(
        file: File?,
        internal val owner: ResolvedContext,
        val temporary: Boolean
    ) : AutoCloseable {
        /**
         * Objects.requireNonNull throws NullPointerException for a null file, so the file property
         * is never null.
         */
        val file: File = Objects.requireNonNull<File>(file)

        fun file(): File = file

        fun temporary(): Boolean = temporary

        override fun close() = owner.close()
    }

    val logger: KLogger = KotlinLogging.logger {}

    /**
     * True only when the locator carries at least one archive-chain entry. The entry path is not
     * considered here.
     */
    fun hasArchiveContext(locator: FsLocator): Boolean {
        return locator.archiveChainCount > 0
    }

    /**
     * Examples: "  " gives false, "/" gives true, and "/./" gives false because it normalizes to
     * an empty relative path. A value without a leading "/" makes locatorArchivePathToRelative
     * throw.
     */
    fun hasEntryPath(locator: FsLocator): Boolean {
        if (!locator.hasEntryPath()) {
            return false
        }
        val trimmed = locator.entryPath.replace('\\', '/').trim()
        if (trimmed.isEmpty()) {
            return false
        }
        return trimmed == "/" || locatorArchivePathToRelative(trimmed).isNotEmpty()
    }

    /**
     * Only plain paths can be written. Any archive chain, or an entry path that hasEntryPath
     * counts, is rejected before the path is checked against the server root.
     */
    fun resolveMutationTarget(serverRoot: File, locator: FsLocator): File {
        require(!hasArchiveContext(locator) && !hasEntryPath(locator)) {
            "Write operations inside archive locator paths are not supported"
        }
        return PathSecurity.resolveSecure(serverRoot, locator.path)
    }

    @Throws(IOException::class)
    fun listEntries(serverRoot: File, locator: FsLocator): List<FileEntry> {
        // The use block closes the context after the call, so temporary extractions never outlive
        // the listing or the read.
        ResolvedContext.resolve(serverRoot, locator).use { context ->
            return context.listEntries()
        }
    }

    @Throws(IOException::class)
    fun readBytes(serverRoot: File, locator: FsLocator): ByteArray {
        ResolvedContext.resolve(serverRoot, locator).use { context ->
            return context.readBytes()
        }
    }

    @Throws(IOException::class)
    fun materializeFile(serverRoot: File, locator: FsLocator, tempDirectory: File): MaterializedFile {
        // On success, the context's ownership passes to the returned MaterializedFile, which the
        // caller must close. On failure, it is closed here.
        val context = ResolvedContext.resolve(serverRoot, locator)
        return try {
            context.materializeFile(tempDirectory)
        } catch (error: IOException) {
            context.close()
            throw error
        } catch (error: RuntimeException) {
            context.close()
            throw error
        }
    }

    @Throws(IOException::class)
    fun materializePath(serverRoot: File, locator: FsLocator, tempDirectory: File): MaterializedFile {
        val context = ResolvedContext.resolve(serverRoot, locator)
        return try {
            context.materializePath(tempDirectory)
        } catch (error: IOException) {
            context.close()
            throw error
        } catch (error: RuntimeException) {
            context.close()
            throw error
        }
    }

    /**
     * A null name counts as unsupported, so callers can pass Path.fileName results without
     * checking for null first.
     */
    fun isSupportedArchiveName(name: String?): Boolean {
        return name != null && ArchiveIO.isSupportedArchiveName(name)
    }

    /**
     * Example: "\a//./b/" becomes "/a//./b/", then "a//./b", then "a/./b", and is finally joined
     * as "a/b". Any ".." segment throws instead of being resolved.
     */
    fun normalizeRelativePath(rawPath: String): String {
        var path = rawPath.replace('\\', '/').trim()
        if (path.isEmpty()) {
            return ""
        }
        while (path.startsWith("/")) {
            path = path.substring(1)
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length - 1)
        }
        // Collapsing repeated slashes first means the segment loop only drops "." segments. The
        // empty-segment check stays as a guard.
        path = path.replace(Regex("/+"), "/")
        if (path.isEmpty()) {
            return ""
        }

        val normalizedSegments = ArrayList<String>()
        var start = 0
        // Walks the string one segment at a time, up to each "/". For "a/b", the first pass reads
        // "a" (end 1) and the second reads "b", then stops because end equals the length.
        while (start <= path.length) {
            val end = path.indexOf('/', start).let { if (it == -1) path.length else it }
            val segment = path.substring(start, end)
            when {
                segment.isEmpty() || segment == "." -> Unit
                segment == ".." -> throw IllegalArgumentException("Path traversal is not allowed in locators")
                else -> normalizedSegments += segment
            }
            if (end == path.length) {
                break
            }
            start = end + 1
        }
        return normalizedSegments.joinToString("/")
    }

    /**
     * Gives the form stored in locators: "a/b" becomes "/a/b", and an empty path stays "" rather
     * than "/".
     */
    fun normalizeLocatorArchivePath(rawPath: String): String {
        val normalized = normalizeRelativePath(rawPath)
        return if (normalized.isEmpty()) "" else "/$normalized"
    }

    /**
     * The reverse of normalizeLocatorArchivePath: "/a/b" becomes "a/b". Blank input is "". Any
     * non-blank value without a leading "/" is rejected.
     */
    fun locatorArchivePathToRelative(rawPath: String): String {
        val trimmed = rawPath.replace('\\', '/').trim()
        if (trimmed.isEmpty()) {
            return ""
        }
        if (!trimmed.startsWith("/")) {
            throw IllegalArgumentException("Archive locator paths must start with /")
        }
        return normalizeRelativePath(trimmed)
    }

    @Throws(IOException::class)
    fun resolveChild(directory: File, relativePath: String): File {
        val normalized = normalizeRelativePath(relativePath)
        val canonicalRoot = directory.canonicalFile
        val target = if (normalized.isEmpty()) canonicalRoot else File(canonicalRoot, normalized).canonicalFile
        // Path.startsWith compares whole name elements, so "/srv/ab" is not inside "/srv/a".
        if (!target.toPath().startsWith(canonicalRoot.toPath())) {
            throw SecurityException("Path traversal not allowed: $relativePath")
        }
        return target
    }

    private fun buildPhysicalLocator(serverRoot: File, file: File): FsLocator {
        return FsLocator.newBuilder()
            .setPath(PathSecurity.absolutePath(file))
            .build()
    }

    /**
     * Child locators keep the parent's path and chain. The child's archive path becomes the entry
     * path, and an empty child path leaves the entry path unset, which points at the archive root.
     */
    private fun buildArchiveChildLocator(baseLocator: FsLocator, childPath: String): FsLocator {
        val normalizedChildPath = normalizeRelativePath(childPath)
        val builder = FsLocator.newBuilder()
            .setPath(baseLocator.path)
            .addAllArchiveChain(baseLocator.archiveChainList)
        if (normalizedChildPath.isNotEmpty()) {
            builder.entryPath = normalizeLocatorArchivePath(normalizedChildPath)
        }
        return builder.build()
    }

    /**
     * Describes a file on disk. The name falls back to the path when it is empty, as for a
     * file-system root. Size is 0 for anything that is not a regular file.
     */
    fun buildPhysicalEntry(serverRoot: File, file: File): FileEntry {
        return FileEntry.newBuilder()
            .setName(file.name.ifEmpty { file.path.replace('\\', '/') })
            .setPath(PathSecurity.absolutePath(file))
            .setIsDirectory(file.isDirectory)
            .setSize(if (file.isFile) file.length() else 0L)
            .setLastModifiedAt(ProtoMetadata.timestamp(file.lastModified()))
            .setReadable(file.canRead())
            .setWritable(file.canWrite())
            .setExecutable(file.canExecute())
            .setLocator(buildPhysicalLocator(serverRoot, file))
            .build()
    }

    /**
     * Archive entries are always reported as readable and never as executable. Writability comes
     * from the caller's flag and is not checked per entry.
     */
    private fun buildArchiveEntry(
        name: String,
        fullPath: String,
        directory: Boolean,
        size: Long,
        lastModified: Long,
        childLocator: FsLocator,
        writable: Boolean
    ): FileEntry {
        return FileEntry.newBuilder()
            .setName(name)
            .setPath(fullPath)
            .setIsDirectory(directory)
            .setSize(size)
            .setLastModifiedAt(ProtoMetadata.timestamp(lastModified))
            .setReadable(true)
            .setWritable(writable)
            .setExecutable(false)
            .setLocator(childLocator)
            .build()
    }
}
