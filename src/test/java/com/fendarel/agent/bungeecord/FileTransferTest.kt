/*
 * Runs the agent's TransferService end to end: a ProxyRun loads the plugin and installs key-1
 * against a StandInDashboard. Each test opens a dashboard session with a file grant, sends
 * TransferService calls as dashboard "call" commands and reads the reply lines back. With one test
 * instance per class, the proxy, dashboard and temp directory are built once in the constructor
 * and shared by every test, which keep apart by session name and subdirectory. Replies are JSON
 * text that is scanned with a regex rather than parsed.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.dashboard.StandInDashboard
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

/** TransferService as initialize wires it, called by the stand-in dashboard on a session's grant. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class FileTransferTest {
    /**
     * Resolved with toRealPath so the paths written into grants and locators have no symbolic
     * links in them.
     */
    private val dir = Files.createTempDirectory("fendarel-transfer").toRealPath().toFile()
    private val dashboard = StandInDashboard("key-1").apply { start(0) }
    private val run = ProxyRun()
    /**
     * Every TransferService action the tests call; open sends this list with each session it
     * opens.
     */
    private val actions = "actions=FS_UPLOAD_BEGIN,FS_UPLOAD_CHUNK,FS_UPLOAD_FINISH,FS_UPLOAD_CANCEL," +
        "FS_DOWNLOAD_BEGIN,FS_DOWNLOAD_CHUNK,FS_REMOTE_UPLOAD"

    /**
     * The signaling URL has to be set before run.start so the plugin connects to this dashboard,
     * and waiting for "hello accepted" means tests can open sessions right away.
     */
    init {
        System.setProperty("fendarel.signalingUrl", dashboard.url())
        run.start()
        run.console("fendarel install key-1")
        awaitLine("hello accepted")
    }

    @AfterAll
    fun stopAll() {
        run.stop()
        dashboard.stop()
        System.clearProperty("fendarel.signalingUrl")
        dir.deleteRecursively()
    }

    private fun awaitLine(text: String): String =
        dashboard.await(text, 30_000) ?: throw AssertionError("the dashboard printed no \"$text\"")

    /**
     * The default grant covers the whole temp directory for the three begin actions; the rules
     * test passes a narrower grant that ends in a size limit.
     */
    private fun open(session: String, files: String = "$dir:FS_UPLOAD_BEGIN+FS_DOWNLOAD_BEGIN+FS_REMOTE_UPLOAD") {
        dashboard.command("open $session $actions files=$files")
        awaitLine("open $session")
    }

    /** The reply line ("response ..." or "error ...") to one TransferService call. */
    private fun call(session: String, method: String, json: String): String {
        // The dashboard first prints "call <id>", and the rest of that line is the id; lines that
        // contain the id but start with neither "response" nor "error" are skipped.
        dashboard.command("call $session TransferService/$method $json")
        val id = awaitLine("call ").removePrefix("call ")
        while (true) {
            val line = awaitLine(" $id ")
            if (line.startsWith("response") || line.startsWith("error")) return line
        }
    }

    /**
     * Takes a value whether it is quoted, bare or wrapped as {"value":...}, and stops at a quote,
     * comma or brace: "uploadId":{"value":"u1"} gives u1, "nextIndex":2 gives 2 and
     * "receivedBytes":"5" gives 5.
     */
    private fun field(line: String, name: String): String =
        Regex("\"$name\":(\\{\"value\":)?\"?([^\",}]*)").find(line)?.groupValues?.get(2) ?: throw AssertionError("no $name in $line")

    /**
     * Lowercase hex, the form the replies' checksum fields are compared against.
     */
    private fun sha256(data: ByteArray) = MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }

    /**
     * entryPath picks an entry inside an archive; the path is inserted without JSON escaping.
     */
    private fun locator(file: File, entry: String? = null) =
        "{\"path\":\"$file\"" + (entry?.let { ",\"entryPath\":\"$it\"" } ?: "") + "}"

    private fun chunk(session: String, uploadId: String, index: Int, data: ByteArray): String = call(session, "UploadChunk",
        "{\"uploadId\":{\"value\":\"$uploadId\"},\"index\":$index,\"data\":\"${Base64.getEncoder().encodeToString(data)}\",\"checksum\":\"${sha256(data)}\"}")

    @Test
    fun `a file larger than one chunk is uploaded chunk by chunk`() {
        open("up")
        val data = Random.nextBytes(10_000)
        val target = File(dir, "up/uploaded.bin")
        // 10,000 bytes at a chunk size of 4096 make three chunks: 4096, 4096 and 1808 bytes.
        val begin = call("up", "UploadBegin", "{\"size\":10000,\"locator\":${locator(target)},\"preferredChunkSize\":4096}")
        assertEquals("4096", field(begin, "chunkSize"), begin)
        val id = field(begin, "uploadId")
        for (index in 0..2) {
            // minOf caps the last slice, so index 2 sends bytes 8192 up to 10000.
            val reply = chunk("up", id, index, data.copyOfRange(index * 4096, minOf(10_000, (index + 1) * 4096)))
            assertEquals("${index + 1}", field(reply, "nextIndex"), reply)
        }
        assertTrue(call("up", "UploadFinish", "{\"uploadId\":{\"value\":\"$id\"}}").contains("Upload finished"))
        assertArrayEquals(data, target.readBytes())
        // Only the target file is left in up/, so finishing leaves no temporary upload file
        // behind.
        assertEquals(listOf("uploaded.bin"), File(dir, "up").list()!!.toList())
    }

    @Test
    fun `a file and a zip entry are downloaded in chunks with their checksums`() {
        open("down")
        val data = Random.nextBytes(9_000)
        val file = File(dir, "down.bin").apply { writeBytes(data) }
        val zip = File(dir, "down.zip")
        // The entry is stored as "in/entry.bin", while the locator below names it with a leading
        // slash.
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("in/entry.bin")); it.write(data) }
        for (locator in listOf(locator(file), locator(zip, "/in/entry.bin"))) {
            val begin = call("down", "DownloadBegin", "{\"locator\":$locator,\"preferredChunkSize\":4096}")
            // 9,000 bytes at 4096 per chunk make 3 chunks: 4096, 4096 and 808 bytes.
            assertEquals("3", field(begin, "totalChunks"), begin)
            val id = field(begin, "downloadId")
            val received = (0..2).map { index ->
                val reply = call("down", "DownloadChunk", "{\"downloadId\":{\"value\":\"$id\"},\"index\":$index}")
                val bytes = Base64.getDecoder().decode(field(reply, "data"))
                assertEquals(sha256(bytes), field(reply, "checksum"))
                assertEquals(index == 2, reply.contains("\"complete\":true"), reply)
                bytes
            }
            assertArrayEquals(data, received.reduce(ByteArray::plus))
            // Once its last chunk has been served, the download id is no longer known.
            assertTrue(call("down", "DownloadChunk", "{\"downloadId\":{\"value\":\"$id\"},\"index\":0}").contains("ERROR_CODE_NOT_FOUND"))
        }
    }

    @Test
    fun `a remote upload fetches from a loopback http server within max_size`() {
        open("remote")
        val data = Random.nextBytes(5_000)
        // Port 0 lets the system choose a free loopback port, read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/files/fetched.bin") { exchange ->
            exchange.sendResponseHeaders(200, data.size.toLong())
            exchange.responseBody.use { it.write(data) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/files/fetched.bin"
            // No fileName is given, so the file is stored under the URL's last path segment;
            // maxSize equals the size exactly and is accepted.
            val reply = call("remote", "RemoteUpload", "{\"url\":\"$url\",\"destinationLocator\":${locator(dir)},\"maxSize\":5000,\"checksum\":\"${sha256(data)}\"}")
            assertEquals("5000", field(reply, "size"), reply)
            assertArrayEquals(data, File(dir, "fetched.bin").readBytes())
            // A maxSize one byte below the body size is refused, and no partial file is kept.
            val tooLarge = call("remote", "RemoteUpload", "{\"url\":\"$url\",\"fileName\":\"big.bin\",\"destinationLocator\":${locator(dir)},\"maxSize\":4999}")
            assertTrue(tooLarge.contains("ERROR_CODE_INVALID_ARGUMENT") && tooLarge.contains("max_size"), tooLarge)
            assertFalse(File(dir, "big.bin").exists())
            // Without fileName this targets fetched.bin again, which the first call already wrote.
            assertTrue(call("remote", "RemoteUpload", "{\"url\":\"$url\",\"destinationLocator\":${locator(dir)}}").contains("already exists"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun `uploads are checked against the grant, cancelled, resumed and dropped with their session`() {
        // Uploads are granted only under allowed/, with a size limit of 100.
        open("rules", "$dir/allowed:FS_UPLOAD_BEGIN:100")
        val allowed = locator(File(dir, "allowed/a.txt"))
        val outside = call("rules", "UploadBegin", "{\"size\":5,\"locator\":${locator(File(dir, "other.txt"))}}")
        assertTrue(outside.contains("ERROR_CODE_PERMISSION_DENIED"), outside)
        assertTrue(call("rules", "UploadBegin", "{\"size\":101,\"locator\":$allowed}").contains("ERROR_CODE_PERMISSION_DENIED"))

        // Ten bytes in chunks of 5 make indexes 0 and 1.
        val first = field(call("rules", "UploadBegin", "{\"size\":10,\"locator\":$allowed,\"preferredChunkSize\":5}"), "uploadId")
        assertTrue(chunk("rules", first, 0, "hello".toByteArray()).contains("\"receivedBytes\":\"5\""))
        // Index 2 skips index 1, so the chunk is refused.
        assertTrue(chunk("rules", first, 2, "world".toByteArray()).contains("ERROR_CODE_INVALID_ARGUMENT"))
        // A begin for the same locator with resumeOffset 5 returns the open upload and its byte
        // count instead of a new one.
        val resumed = call("rules", "UploadBegin", "{\"size\":10,\"locator\":$allowed,\"resumeOffset\":5}")
        assertEquals(first, field(resumed, "uploadId"))
        assertEquals("5", field(resumed, "receivedBytes"))
        assertTrue(call("rules", "UploadCancel", "{\"uploadId\":{\"value\":\"$first\"}}").startsWith("response"))
        assertTrue(chunk("rules", first, 1, "world".toByteArray()).contains("ERROR_CODE_NOT_FOUND"))

        // Without preferredChunkSize, the whole ten bytes go in one chunk.
        val again = field(call("rules", "UploadBegin", "{\"size\":10,\"locator\":$allowed}"), "uploadId")
        chunk("rules", again, 0, "helloworld".toByteArray())
        call("rules", "UploadFinish", "{\"uploadId\":{\"value\":\"$again\"}}")
        assertEquals("helloworld", File(dir, "allowed/a.txt").readText())

        // An upload left half done keeps exactly one ".fendarel-upload-" temporary file next to
        // its target.
        val unfinished = field(call("rules", "UploadBegin", "{\"size\":10,\"locator\":${locator(File(dir, "allowed/b.txt"))}}"), "uploadId")
        chunk("rules", unfinished, 0, "hello".toByteArray())
        assertEquals(1, File(dir, "allowed").list()!!.count { it.startsWith(".fendarel-upload-") })
        // Closing the session has to remove that file; the loop polls for up to 30 seconds before
        // the final check.
        dashboard.command("close rules")
        val deadline = System.currentTimeMillis() + 30_000
        while (File(dir, "allowed").list()!!.any { it.startsWith(".fendarel-upload-") } && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertEquals(listOf("a.txt"), File(dir, "allowed").list()!!.toList())
    }
}
