/*
 * Runs the proxy with the plugin against an HTTP server on loopback that serves an update manifest
 * and a jar, then checks what the plugin downloads, logs and tells players. The server is built
 * when each test instance is created and points the fendarel.updateUrl system property at itself
 * before any test calls run.start. Manifest requests block on a latch, so a test can join players
 * or issue commands while the first check is still in flight. stopAll releases the latch before
 * stopping anything and then restores the property.
 */
package com.fendarel.agent.bungeecord

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Update checks of the plugin as the proxy loads it, against a loopback update source. */
class UpdateTest {
    private val run = ProxyRun()
    private val pluginJar = File(run.baseDir, "plugins/fendarel-agent.jar")
    /**
     * Served as the new jar, and compared byte for byte with the plugin jar after a download.
     */
    private val served = "new plugin build".toByteArray()
    /**
     * Read before the server sets the property, so stopAll can put back whatever was there.
     */
    private val previousUrl: String? = System.getProperty("fendarel.updateUrl")
    private val manifestRequests = AtomicInteger()
    private val jarRequests = AtomicInteger()

    /** Manifest requests wait here, so a test can act while a check is in progress. */
    private val gate = CountDownLatch(1)
    /**
     * Volatile because server threads read it while the test thread changes it between checks.
     */
    @Volatile private var version = "99.0.0"
    /**
     * Port 0 lets the system pick a free port, which address.port reports when the property is
     * set.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/latest.json") { exchange ->
            manifestRequests.incrementAndGet()
            // If the latch is never released, the handler still replies after 30 seconds instead
            // of hanging the server thread.
            gate.await(30, TimeUnit.SECONDS)
            // The relative file URL is expected to resolve against the manifest URL to
            // /files/b.jar, which is the only path counted in jarRequests.
            reply(exchange, """{"version":"$version","files":[{"name":"FendaRel-BungeeCord-$version.jar","url":"files/b.jar"}]}""".toByteArray())
        }
        createContext("/files/b.jar") { exchange ->
            jarRequests.incrementAndGet()
            reply(exchange, served)
        }
        start()
        System.setProperty("fendarel.updateUrl", "http://127.0.0.1:${address.port}/latest.json")
    }

    private fun reply(exchange: HttpExchange, body: ByteArray) {
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    /**
     * Polls every 20 ms and fails with IllegalStateException after 15 seconds if no check has
     * reached the server.
     */
    private fun awaitManifestRequest() {
        val deadline = System.currentTimeMillis() + 15_000
        while (manifestRequests.get() == 0) {
            check(System.currentTimeMillis() < deadline) { "no update check reached the source" }
            Thread.sleep(20)
        }
    }

    @AfterEach
    fun stopAll() {
        // Released first so that a handler still blocked in await returns before server.stop(0).
        gate.countDown()
        run.stop()
        server.stop(0)
        if (previousUrl == null) System.clearProperty("fendarel.updateUrl") else System.setProperty("fendarel.updateUrl", previousUrl)
    }

    @Test
    fun `auto-update downloads over the plugin jar and tells online and joining admins only`() {
        run.start()
        // Waiting here makes the joins and the grant below happen while the check is held open,
        // before its result arrives.
        awaitManifestRequest()
        run.console("player join alice")
        run.console("player alice grant fendarel.admin")
        run.console("player join bob")
        gate.countDown()
        run.await("Downloaded FendaRel v99.0.0")
        val notice = "v99.0.0 has been downloaded. Restart the proxy to apply the update."
        // alice is an online admin when the download finishes, so she gets the notice; bob has no
        // permission.
        assertTrue(run.await(notice).startsWith("[to alice]"))
        assertArrayEquals(served, pluginJar.readBytes())
        run.console("player alice quit")
        // Rejoining after the download must repeat the notice to an admin.
        run.console("player join alice")
        assertTrue(run.await(notice).startsWith("[to alice]"))
        assertTrue(run.output().lines().none { it.startsWith("[to bob]") && it.contains("downloaded") })
    }

    @Test
    fun `with autoUpdate off a newer version is only logged`() {
        // The first check sees an older version, so nothing is downloaded and the original jar can
        // be saved.
        version = "0.0.1"
        gate.countDown()
        run.start()
        run.await("is up to date.")
        val original = pluginJar.readBytes()
        run.console("player join alice")
        run.console("player alice grant fendarel.admin")
        // Turning autoUpdate off before the reload means the reload's check may only log the newer
        // version.
        run.configFile.writeText(run.configFile.readText().replace("autoUpdate: true", "autoUpdate: false"))
        version = "99.0.0"
        run.console("fendarel reload")
        run.await("FendaRel v99.0.0 is available")
        assertTrue(run.await("Auto-update is off").isNotEmpty())
        // No jar request and an unchanged file show that nothing was fetched.
        assertEquals(0, jarRequests.get())
        assertArrayEquals(original, pluginJar.readBytes())
        assertTrue(run.output().lines().none { it.startsWith("[to alice]") && it.contains("downloaded") })
    }

    @Test
    fun `fendarel update queues one check at a time and a found version is downloaded once`() {
        run.start()
        awaitManifestRequest()
        // The gate is still closed here, so the first check is still pending and the second
        // request is refused.
        run.console("fendarel update")
        run.await("Queued an immediate FendaRel update check.")
        run.console("fendarel update")
        run.await("An FendaRel update check is already queued or unavailable.")
        gate.countDown()
        run.await("Downloaded FendaRel v99.0.0")
        // The queued check finds the same version already on disk, so the jar is fetched only
        // once.
        run.await("FendaRel v99.0.0 is already downloaded.")
        assertEquals(1, jarRequests.get())
    }
}
