/*
 * Checks the helpers that file RPCs go through. PathSecurity keeps paths inside a root unless the
 * root is the "*" selector, and FileAccessController applies a grant's file rules and byte limits.
 * FsLocatorIO, ArchiveReader and ArchiveMutationIO read, list and delete entries inside zip files,
 * including a jar nested in a zip through an archive chain. Each test gets a fresh JUnit temp
 * directory as its root, and the zip helper writes stored entries into it.
 */
package com.fendarel.agent.shared.util

import com.fendarel.agent.proto.FileRule
import com.fendarel.agent.proto.FsLocator
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.SessionGrant
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class FileAccessRulesTest {
    @TempDir
    lateinit var root: File

    /**
     * Returns the same file, so an archive can be written and used in one expression.
     */
    private fun zip(file: File, vararg entries: Pair<String, ByteArray>) = file.also {
        ZipOutputStream(it.outputStream()).use { out ->
            entries.forEach { (name, bytes) -> out.putNextEntry(ZipEntry(name)); out.write(bytes); out.closeEntry() }
        }
    }

    @Test
    fun `paths are held to the server root and to the grant's rules and byte limits`() {
        // Both a relative escape and an absolute path outside the root throw SecurityException.
        assertThrows(SecurityException::class.java) { PathSecurity.resolveSecure(root, "../elsewhere") }
        assertThrows(SecurityException::class.java) { PathSecurity.resolveSecure(root, "/etc/passwd") }
        // With the "*" root any absolute path is allowed and normalized, so "/etc/../etc/passwd"
        // becomes "/etc/passwd".
        assertEquals(File("/etc/passwd"), PathSecurity.resolveSecure(File("*"), "/etc/../etc/passwd"))

        // The rule allows READ and DELETE under root/logs, with a 10-byte cap.
        val rule = FileRule.newBuilder().setPathPrefix("$root/logs").setMaxBytes(10)
            .addAllActions(listOf(RpcAction.RPC_ACTION_FS_READ, RpcAction.RPC_ACTION_FS_DELETE)).build()
        val auth = AuthorizationEvaluator(SessionGrant.newBuilder().addFileRules(rule).build())
        FileAccessController.requireAllowed(auth, "$root/logs/a.log", FileAccessAction.DELETE)
        // A path outside the prefix is denied, and so is an action the rule does not list.
        assertThrows(SecurityException::class.java) { FileAccessController.requireAllowed(auth, "$root/other", FileAccessAction.READ) }
        assertThrows(SecurityException::class.java) { FileAccessController.requireAllowed(auth, "$root/logs/a.log", FileAccessAction.WRITE) }
        // The cap is inclusive: 10 bytes passes, while 11 throws.
        FileAccessController.requireWithinMaxBytes(auth, "$root/logs/a.log", FileAccessAction.READ, 10)
        assertThrows(SecurityException::class.java) {
            FileAccessController.requireWithinMaxBytes(auth, "$root/logs/a.log", FileAccessAction.READ, 11)
        }
    }

    @Test
    fun `a reported absolute path resolves back to the same file`() {
        // "x/../y/z.txt" normalizes to root/y/z.txt as an absolute file.
        val file = PathSecurity.resolveSecure(root, "x/../y/z.txt")
        assertEquals(File(root, "y/z.txt").absoluteFile, file)
        // The absolute path reported for a file must resolve back to the same file under the same
        // root.
        assertEquals(file, PathSecurity.resolveSecure(root, PathSecurity.absolutePath(file)))
        assertTrue(PathSecurity.isRootSelector("*") && !PathSecurity.isRootSelector("/"))
    }

    @Test
    fun `archive edges - empty root, missing entry, nested archive`() {
        val empty = zip(File(root, "empty.zip"))
        // An empty zip lists nothing, whether the entry path is "" or "/".
        assertEquals(emptyList<ArchiveReader.Entry>(), ArchiveReader.listEntries(empty.toPath(), ArchiveIO.ArchiveFormat.ZIP, ""))
        assertEquals(0, FsLocatorIO.listEntries(root, FsLocator.newBuilder().setPath(empty.path).setEntryPath("/").build()).size)

        val inner = zip(File(root, "inner.jar"), "a/b.txt" to "deep".toByteArray())
        val outer = zip(File(root, "outer.zip"), "lib/inner.jar" to inner.readBytes())
        assertThrows(IllegalArgumentException::class.java) {
            // A missing entry is refused with IllegalArgumentException, not returned as null.
            ArchiveReader.readEntryBytes(outer.toPath(), ArchiveIO.ArchiveFormat.ZIP, "lib/missing.txt")
        }
        // Archive chain and entry paths start with "/", while the zip entry names themselves do
        // not.
        val nested = FsLocator.newBuilder().setPath(outer.path).addArchiveChain("/lib/inner.jar")
        assertArrayEquals("deep".toByteArray(), FsLocatorIO.readBytes(root, nested.setEntryPath("/a/b.txt").build()))
        val listed = FsLocatorIO.listEntries(root, nested.setEntryPath("/a").build())
        // Listing "/a" inside the nested jar returns its child as "/a/b.txt".
        assertEquals(listOf("/a/b.txt"), listed.map { it.locator.entryPath })

        // Deleting rewrites the inner jar inside the outer zip, and the builder still points at
        // "/a/b.txt", so the read that follows must fail.
        ArchiveMutationIO.delete(root, nested.setEntryPath("/a/b.txt").build())
        assertThrows(IllegalArgumentException::class.java) { FsLocatorIO.readBytes(root, nested.build()) }
    }
}
