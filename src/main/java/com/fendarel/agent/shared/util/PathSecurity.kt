package com.fendarel.agent.shared.util

import java.io.File
import java.nio.file.Path

/**
 * Path checks for the file services. Every requested path is resolved against the server root
 * before it is read or changed; a root of "*" is unrestricted and lets the root selector list the
 * file system roots. A file's absolute path, as reported to the dashboard, resolves back to the
 * same file.
 */
object PathSecurity {
    fun absolutePath(file: File): String = file.toPath().toAbsolutePath().normalize().toString().replace('\\', '/')

    /**
     * A relative path is taken from the server root (the working directory for "*"). Outside an
     * unrestricted root, the canonical target must stay inside the canonical root.
     */
    fun resolveSecure(serverRoot: File, path: String): File {
        val unrestricted = serverRoot.path == "*"
        val base = if (unrestricted) Path.of("") else serverRoot.toPath()
        val target = base.toAbsolutePath().resolve(path).normalize().toFile()
        if (!unrestricted && !target.canonicalFile.toPath().startsWith(serverRoot.canonicalFile.toPath())) {
            throw SecurityException("Path outside the server root: $path")
        }
        return target
    }

    /** A blank path or "*" selects the file system roots. */
    fun isRootSelector(path: String): Boolean = path.isBlank() || path.trim() == "*"
}
