package com.fendarel.agent.shared.util

import java.io.File

/**
 * File digests for the file services, as hex strings: a file's or a byte array's hash with a named
 * algorithm ("MD5", "SHA-1", "SHA-256", "SHA-512"), and a file's SHA-256.
 */
object FileUtils {
    fun computeHash(file: File, algorithm: String): String = TODO("files")

    fun computeHash(bytes: ByteArray, algorithm: String): String = TODO("files")

    fun computeSha256(file: File): String = TODO("files")
}
