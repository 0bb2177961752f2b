package com.fendarel.agent.shared.util

import java.io.File

/**
 * Path checks for the file services. Every requested path is resolved against the server root
 * before it is read or changed; a root of "*" is unrestricted and lets the root selector list the
 * file system roots. A file's absolute path, as reported to the dashboard, resolves back to the
 * same file.
 */
object PathSecurity {
    fun absolutePath(file: File): String = TODO("files")

    fun resolveSecure(serverRoot: File, path: String): File = TODO("files")

    fun isRootSelector(path: String): Boolean = TODO("files")
}
