/*
 * Calls FilesystemService through the dashboard on a temporary data folder and checks both the
 * answers and the files on disk. The PER_CLASS lifecycle runs connect and stop once for all tests.
 * The proxy, the dashboard and session s1 are therefore shared, and files one test leaves behind
 * are visible to the others. connect builds a.txt, sub and outer.zip, which holds top.txt and
 * inner.jar with pkg/note.txt. It then opens s1 with every method the tests use and one rule over
 * the whole folder. call returns the first answer line of a single call, loc builds locator JSON,
 * and cancel ends a streaming call using its printed line.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.dashboard.StandInDashboard
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.util.HexFormat
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/** FilesystemService as initialize registers it, called by the stand-in dashboard on a granted folder. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class FileServiceTest {
    private val dashboard = StandInDashboard("key-f").apply { start(0) }
    private val run = ProxyRun()
    /**
     * The data folder sits inside its own temporary directory, so inner.jar can be built beside
     * it, outside the path the session's rules cover.
     */
    private val dir = File(Files.createTempDirectory("fendarel-files").toFile(), "data").apply { mkdirs() }

    /**
     * Entries are written in the order given, and their names are archive-relative, without a
     * leading slash.
     */
    private fun zip(file: File, vararg entries: Pair<String, ByteArray>) =
        ZipOutputStream(file.outputStream()).use { out ->
            entries.forEach { (name, bytes) -> out.putNextEntry(ZipEntry(name)); out.write(bytes); out.closeEntry() }
        }

    @BeforeAll
    fun connect() {
        File(dir, "a.txt").writeText("hello\n")
        File(dir, "sub").mkdir()
        val inner = File(dir.parentFile, "inner.jar").apply { zip(this, "pkg/note.txt" to "nested\n".toByteArray()) }
        zip(File(dir, "outer.zip"), "inner.jar" to inner.readBytes(), "top.txt" to "top\n".toByteArray())
        System.setProperty("fendarel.signalingUrl", dashboard.url())
        run.start().console("fendarel install key-f")
        dashboard.await("hello accepted", 30_000) ?: throw AssertionError("no hello")
        // One rule over the whole folder joins five rule actions with '+'. The action list
        // separately names every method the tests call.
        val rules = "FS_LIST+FS_READ+FS_WRITE+FS_DELETE+FS_MOVE"
        dashboard.command("open s1 actions=FS_LIST,FS_READ,FS_WRITE,FS_DELETE,FS_MKDIR,FS_RENAME,FS_HASH,FS_ZIP,FS_UNZIP,FS_MOVE,FS_COPY,FS_SEARCH files=$dir:$rules")
        // Waiting for the open answer keeps the first test from calling before s1 exists.
        dashboard.await("open s1", 10_000)
    }

    @AfterAll
    fun stop() {
        run.stop()
        dashboard.stop()
        System.clearProperty("fendarel.signalingUrl")
    }

    /** Calls a method and returns its first answer line (response, error or stream message). */
    private fun call(method: String, json: String, session: String = "s1"): String {
        dashboard.command("call $session FilesystemService/$method $json")
        // The dashboard prints each call's id after "call ", and the ids it issues start with d-.
        val id = dashboard.await("call d-", 10_000)!!.removePrefix("call ")
        // Putting spaces around the id matches only this call's lines. " d-1 " cannot match a line
        // for d-12, whether response, error or stream.
        return dashboard.await(" $id ", 20_000) ?: throw AssertionError("no answer to $method")
    }

    /**
     * Builds {"path":"<dir>/<path>"} and adds a one-element archiveChain and an entryPath when
     * given. loc("outer.zip", "/inner.jar", "/pkg/note.txt") names note.txt inside the jar inside
     * the zip.
     */
    private fun loc(path: String, chain: String = "", entry: String = "") =
        """{"path":"$dir/$path"${if (chain.isEmpty()) "" else ""","archiveChain":["$chain"]"""}${if (entry.isEmpty()) "" else ""","entryPath":"$entry""""}}"""

    private fun ok(method: String, json: String) = call(method, json).let { assertTrue(it.contains("OPERATION_STATUS_OK"), it) }

    /**
     * The second word of a stream line such as "stream <id> …" is the call id to cancel.
     */
    private fun cancel(line: String) = dashboard.command("cancel " + line.split(' ')[1])

    @Test
    fun `a watched folder is listed and a new file appears in a later message`() {
        val first = call("Watch", """{"locator":${loc("")}}""")
        assertTrue(first.contains("\"name\":\"a.txt\"") && !first.contains("fresh.txt"), first)
        File(dir, "fresh.txt").writeText("x")
        // The watch keeps sending messages, and a later one must name the new file.
        assertTrue(dashboard.await("fresh.txt", 20_000) != null)
        cancel(first)
        // The file is removed so other tests sharing the folder do not see it.
        File(dir, "fresh.txt").delete()
    }

    @Test
    fun `a watched file is read with its content and hash`() {
        val read = call("WatchFile", """{"locator":${loc("a.txt")}}""")
        // "hello\n" is six bytes, and the size arrives as a JSON string.
        assertTrue(read.contains("\"content\":\"hello\\n\"") && read.contains("\"size\":\"6\""), read)
        cancel(read)
        File(dir, "latin.txt").writeBytes(byteArrayOf(0x63, 0x61, 0x66, 0xE9.toByte()))
        // The encoding field tells the read how to turn these bytes into the text the assertion
        // expects.
        val latin = call("WatchFile", """{"locator":${loc("latin.txt")},"encoding":"ISO-8859-1"}""")
        assertTrue(latin.contains("\"content\":\"café\""), latin)
        cancel(latin)
    }

    @Test
    fun `writes create, append and refuse create-only on an existing file`() {
        ok("Write", """{"locator":${loc("w.txt")},"content":"one\n"}""")
        ok("Write", """{"locator":${loc("w.txt")},"content":"two\n","options":{"mode":"FS_WRITE_MODE_APPEND"}}""")
        val refused = call("Write", """{"locator":${loc("w.txt")},"content":"x","options":{"mode":"FS_WRITE_MODE_CREATE_ONLY"}}""")
        // CREATE_ONLY fails on the existing file and leaves the content that the two earlier
        // writes produced.
        assertTrue(refused.startsWith("error") && refused.contains("already exists"), refused)
        assertEquals("one\ntwo\n", File(dir, "w.txt").readText())
    }

    @Test
    fun `mkdir, rename, copy, move and delete change the folder`() {
        File(dir, "r.txt").writeText("r")
        ok("Mkdir", """{"locator":${loc("m/n")}}""")
        ok("Rename", """{"fromLocator":${loc("r.txt")},"toLocator":${loc("r2.txt")}}""")
        // Copy and move take a list of sources and a destination folder that each source enters
        // under its own name. Copy puts r2.txt in m/n, and the move then puts it in m.
        ok("Copy", """{"sourceLocators":[${loc("r2.txt")}],"destinationLocator":${loc("m/n")}}""")
        ok("Move", """{"sourceLocators":[${loc("r2.txt")}],"destinationLocator":${loc("m")}}""")
        assertEquals("r", File(dir, "m/n/r2.txt").readText())
        assertEquals("r", File(dir, "m/r2.txt").readText())
        assertFalse(File(dir, "r.txt").exists() || File(dir, "r2.txt").exists())
        // Deleting m removes it together with m/n and the copied file.
        ok("Delete", """{"locator":${loc("m")}}""")
        assertFalse(File(dir, "m").exists())
    }

    @Test
    fun `a hash equals the file's SHA-256`() {
        // The expected value uses the same JDK digest and hex format as FileUtils.computeHash, so
        // the strings compare directly.
        val expected = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(File(dir, "a.txt").readBytes()))
        assertTrue(call("Hash", """{"locator":${loc("a.txt")},"algorithm":"SHA-256"}""").contains("\"hash\":\"$expected\""))
    }

    @Test
    fun `two files zipped and unzipped elsewhere keep their contents`() {
        File(dir, "z1.txt").writeText("first")
        File(dir, "sub/z2.txt").writeText("second")
        assertTrue(call("Zip", """{"sourceLocators":[${loc("z1.txt")},${loc("sub/z2.txt")}],"destinationLocator":${loc("two.zip")}}""").contains("Archive created"))
        // Entries come out flat: sub/z2.txt is extracted as out/z2.txt, as the next assertions
        // show.
        assertTrue(call("Unzip", """{"locator":${loc("two.zip")},"destinationLocator":${loc("out")}}""").contains("\"count\":2"))
        assertArrayEquals(File(dir, "z1.txt").readBytes(), File(dir, "out/z1.txt").readBytes())
        assertArrayEquals(File(dir, "sub/z2.txt").readBytes(), File(dir, "out/z2.txt").readBytes())
    }

    @Test
    fun `a recursive search finds a name part inside the nested archive`() {
        // The upper-case query still finds note.txt inside inner.jar inside outer.zip. The answer
        // locates the file by archiveChain and entryPath.
        val found = call("Search", """{"locator":${loc("")},"query":"NOTE","recursive":true}""")
        assertTrue(found.contains("\"entryPath\":\"/pkg/note.txt\"") && found.contains("\"archiveChain\":[\"/inner.jar\"]"), found)
    }

    @Test
    fun `a search answers the page at its offset and tells whether more follow`() {
        listOf("p1", "p2").forEach { File(dir, "$it.page").writeText(it) }
        // Each page asks for one result, at offset 0 and then 1. Together they must hold both
        // files, in either order.
        val pages = (0..1).map { call("Search", """{"locator":${loc("")},"query":".page","page":{"offset":{"pageSize":1,"offset":$it}}}""") }
        val names = pages.map { Regex("\"name\":\"(p\\d.page)\"").findAll(it).map { match -> match.groupValues[1] }.toList() }
        assertEquals(listOf("p1.page", "p2.page"), names.flatten().sorted(), pages.toString())
        // hasMore is true on the first page and left out on the last.
        assertTrue(pages[0].contains("\"hasMore\":true") && !pages[1].contains("hasMore"), pages.toString())
    }

    @Test
    fun `listings and searches show a session only what its file rules let it see`() {
        File(dir, "pub").mkdir()
        File(dir, "pub/shown.txt").writeText("s")
        File(dir, "pub/unread.txt").writeText("u")
        File(dir, "closed").mkdir()
        File(dir, "closed/note-closed.txt").writeText("c")
        File(dir, "sub/note-sub.txt").writeText("n")
        // s2 may list pub but read only shown.txt, so unread.txt stays out of its listing. s3 may
        // read the whole folder but list only sub.
        dashboard.command("open s2 actions=FS_LIST files=$dir/pub:FS_LIST;$dir/pub/shown.txt:FS_READ")
        dashboard.command("open s3 actions=FS_LIST,FS_SEARCH files=$dir:FS_READ;$dir/sub:FS_LIST")
        dashboard.await("open s3", 10_000)
        val pub = call("Watch", """{"locator":${loc("pub")}}""", "s2")
        assertTrue(pub.contains("shown.txt") && !pub.contains("unread.txt"), pub)
        // The id is the second word of pub's line, and a further stream message for the same watch
        // must follow.
        val next = dashboard.await(" " + pub.split(' ')[1] + " ", 10_000)
        assertTrue(next != null && next.startsWith("stream"), next)
        cancel(pub)
        val unlisted = call("Watch", """{"locator":${loc("")}}""", "s3")
        // Read access alone does not let s3 watch the top folder.
        assertTrue(unlisted.startsWith("error") && unlisted.contains("ERROR_CODE_PERMISSION_DENIED"), unlisted)
        val found = call("Search", """{"locator":${loc("")},"query":"note-","recursive":true}""", "s3")
        // The search reaches note-sub.txt in the listable sub folder but skips closed, which s3
        // may not list.
        assertTrue(found.contains("note-sub.txt") && !found.contains("note-closed.txt"), found)
    }

    @Test
    fun `entries of a zip and of the jar inside it are listed, read and written`() {
        // An entryPath of "/" opens outer.zip itself as a folder of its entries.
        val outer = call("Watch", """{"locator":${loc("outer.zip", entry = "/")}}""")
        assertTrue(outer.contains("\"name\":\"inner.jar\"") && outer.contains("\"name\":\"top.txt\""), outer)
        cancel(outer)
        // Naming inner.jar in archiveChain opens it as an archive, whose root lists the pkg
        // folder.
        val inner = call("Watch", """{"locator":${loc("outer.zip", "/inner.jar")}}""")
        assertTrue(inner.contains("\"name\":\"pkg\",\"path\":\"/pkg\",\"isDirectory\":true"), inner)
        cancel(inner)
        // An entryPath that points at the nested jar gets the same listing, and the answer reports
        // it in chain form with /pkg.
        val viaEntry = call("Watch", """{"locator":${loc("outer.zip", entry = "/inner.jar")}}""")
        assertTrue(viaEntry.contains("\"archiveChain\":[\"/inner.jar\"],\"entryPath\":\"/pkg\""), viaEntry)
        cancel(viaEntry)
        val note = call("WatchFile", """{"locator":${loc("outer.zip", "/inner.jar", "/pkg/note.txt")}}""")
        assertTrue(note.contains("\"content\":\"nested\\n\""), note)
        cancel(note)
        // Writing into the nested jar rewrites it inside outer.zip, and the following read sees
        // the new content.
        ok("Write", """{"locator":${loc("outer.zip", "/inner.jar", "/pkg/note.txt")},"content":"changed"}""")
        val back = call("WatchFile", """{"locator":${loc("outer.zip", "/inner.jar", "/pkg/note.txt")}}""")
        assertTrue(back.contains("\"content\":\"changed\""), back)
        cancel(back)
        ok("Mkdir", """{"locator":${loc("outer.zip", entry = "/empty")}}""")
        val empty = call("Watch", """{"locator":${loc("outer.zip", entry = "/empty")}}""")
        // The message for an empty folder has no entries field at all.
        assertTrue(empty.startsWith("stream") && !empty.contains("\"entries\""), empty)
        cancel(empty)
        // Renaming an entry onto its own name succeeds and leaves its content unchanged, as read
        // straight from the zip on disk.
        ok("Rename", """{"fromLocator":${loc("outer.zip", entry = "/top.txt")},"toLocator":${loc("outer.zip", entry = "/top.txt")}}""")
        ZipFile(File(dir, "outer.zip")).use { assertEquals("top\n", it.getInputStream(it.getEntry("top.txt")).reader().readText()) }
    }
}
