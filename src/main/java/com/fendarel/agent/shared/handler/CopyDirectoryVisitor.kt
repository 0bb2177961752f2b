/*
 * Copies a directory tree from source into target as a file-tree walk visits it. Each visited
 * directory or file is mapped to the same relative path under target. That path is passed to the
 * handler's resolveSecure and requireAllowed for this session and action before anything is
 * created or copied. Directories are visited before their contents, so each parent already exists
 * when its files are copied.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shared.util.PathSecurity
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes

/**
 * Recursively copies a directory tree, validating each destination with the owning [FileHandler]
 * before materializing it to disk.
 */
class CopyDirectoryVisitor(
    private val target: Path,
    private val source: Path,
    private val handler: FileHandler,
    private val sessionId: String,
    private val action: RpcAction,
) : SimpleFileVisitor<Path>() {
    /**
     * For the root directory itself, the relative path is empty, so dest is target and target gets
     * created.
     */
    override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
        val dest = target.resolve(source.relativize(dir))
        handler.resolveSecure(PathSecurity.absolutePath(dest.toFile()))
        handler.requireAllowed(sessionId, dest.toFile(), action)
        Files.createDirectories(dest)
        return FileVisitResult.CONTINUE
    }

    override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
        val dest = target.resolve(source.relativize(file))
        handler.resolveSecure(PathSecurity.absolutePath(dest.toFile()))
        handler.requireAllowed(sessionId, dest.toFile(), action)
        // An existing file at the destination is overwritten rather than causing a failure.
        Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING)
        return FileVisitResult.CONTINUE
    }
}
