package com.fendarel.agent.shared.util

import java.io.File
import java.io.OutputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.HexFormat

/**
 * File digests for the file services, as hex strings: a file's or a byte array's hash with a named
 * algorithm ("MD5", "SHA-1", "SHA-256", "SHA-512"), and a file's SHA-256.
 */
object FileUtils {
    fun computeHash(file: File, algorithm: String): String {
        val digest = MessageDigest.getInstance(algorithm)
        DigestInputStream(file.inputStream(), digest).use { it.transferTo(OutputStream.nullOutputStream()) }
        return HexFormat.of().formatHex(digest.digest())
    }

    fun computeHash(bytes: ByteArray, algorithm: String): String =
        HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(bytes))

    fun computeSha256(file: File): String = computeHash(file, "SHA-256")
}
