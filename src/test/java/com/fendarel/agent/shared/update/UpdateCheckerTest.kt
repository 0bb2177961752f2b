/*
 * Tests UpdateChecker's version comparison and a full check cycle against an HTTP server on
 * loopback. The manifest path returns two platform jars, and every other path echoes its own path
 * as the body, so the downloaded file shows which URL was fetched. The server answers 503 at
 * first, and the checker's warning is caught by a java.util.logging handler. After the flag
 * clears, an immediate check downloads the file named with the strategy's keyword, writes it to
 * the target and notifies admins. The update URL property is set only around the constructor, so
 * the checker is expected to read it there.
 */
package com.fendarel.agent.shared.update

import com.sun.net.httpserver.HttpServer
import io.github.oshai.kotlinlogging.KotlinLogging
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

class UpdateCheckerTest {
    @Test
    fun versionsCompareByTheirDottedNumbers() {
        assertTrue(UpdateChecker.compareVersions("1.10.0", "1.9.9") > 0, "newer")
        // Missing parts count as zero, so "1.2" equals "1.2.0".
        assertEquals(0, UpdateChecker.compareVersions("1.2", "1.2.0"), "equal")
        assertTrue(UpdateChecker.compareVersions("1.2.0", "1.3") < 0, "older")
        // Any text after a hyphen is ignored, so a snapshot of 1.2.0 compares equal to 1.2.0.
        assertEquals(0, UpdateChecker.compareVersions("1.2.0-SNAPSHOT", "1.2.0"), "suffix ignored")
        assertTrue(UpdateChecker.compareVersions("1.2.1-SNAPSHOT", "1.2.0") > 0)
    }

    @Test
    fun thePlatformFileIsPickedAndAFailingSourceOnlyWarnsUntilTheNextCheck() {
        val warnings = CopyOnWriteArrayList<String>()
        // The checker's warnings are expected to reach the java.util.logging logger of the same
        // name, where this handler keeps only WARNING messages.
        val julLogger = Logger.getLogger("UpdateCheckerTest").apply {
            addHandler(object : Handler() {
                override fun publish(record: LogRecord) {
                    if (record.level == Level.WARNING) warnings += record.message
                }
                override fun flush() {}
                override fun close() {}
            })
        }
        val failing = AtomicBoolean(true)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = when (exchange.requestURI.path) {
                "/m/latest.json" -> """{"version":"99.0.0","files":[{"name":"FendaRel-Other-99.0.0.jar","url":"other.jar"},""" +
                    """{"name":"FendaRel-Mine-99.0.0.jar","url":"mine.jar"}]}"""
                else -> exchange.requestURI.path
            }.toByteArray()
            // While failing is set the body is still sent, but with status 503.
            exchange.sendResponseHeaders(if (failing.get()) 503 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val target = Files.createTempDirectory("fendarel-update").resolve("plugin.jar")
        val notified = CopyOnWriteArrayList<String>()
        val strategy = object : UpdateStrategy {
            override fun platformFileKeyword() = "Mine"
            // Every download goes to one temp file, whatever the plugin file name is.
            override fun resolveTargetPath(pluginFileName: String): Path = target
            // Returning false means an existing target never stops a download.
            override fun shouldSkipExisting(targetPath: Path, newVersion: String) = false
            override fun notifyAdmins(newVersion: String) { notified += newVersion }
            override fun restartSupported() = false
            override fun restartHost() {}
        }
        System.setProperty("fendarel.updateUrl", "http://127.0.0.1:${server.address.port}/m/latest.json")
        val checker = UpdateChecker(KotlinLogging.logger("UpdateCheckerTest"), strategy)
        System.clearProperty("fendarel.updateUrl")
        try {
            checker.start()
            // The first check fails, and the test expects only a warning and no target file.
            waitFor { warnings.any { it.contains("HTTP 503") } }
            assertTrue(Files.notExists(target))
            failing.set(false)
            // Returns true when a check was queued, and false once the checker is closed.
            assertTrue(checker.scheduleImmediateCheck())
            waitFor { notified.isNotEmpty() }
            // The body "/m/mine.jar" shows that the file with "Mine" in its name was chosen and
            // its relative URL resolved against "/m/".
            assertEquals("/m/mine.jar", Files.readString(target))
            assertEquals(listOf("99.0.0"), notified)
            assertEquals("99.0.0", checker.downloadedVersion)
            // The state proto must report the same version as both latest and downloaded.
            val status = checker.stateBus().toProto()
            assertEquals("99.0.0", status.latestVersion)
            assertEquals("99.0.0", status.downloadedVersion)
        } finally {
            // Closing the checker, the server and the handler in finally keeps them from outliving
            // a failed assertion.
            checker.close()
            server.stop(0)
            julLogger.handlers.forEach(julLogger::removeHandler)
        }
        assertTrue(!checker.scheduleImmediateCheck(), "closed")
    }

    /**
     * Polls every 20 ms and fails with IllegalStateException after 20 seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }
}
