package com.fendarel.agent.bungeecord

import com.fendarel.dashboard.StandInDashboard
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/** The host user service and the automation shell as the proxy loads the plugin. */
class HostServicesTest {
    private val dashboard = StandInDashboard("key-1").apply { start(0) }
    private val run = ProxyRun()
    /**
     * Searches every PATH entry plus /usr/sbin and /sbin for an executable useradd.
     */
    private val hasUseradd = (System.getenv("PATH").orEmpty().split(':') + listOf("/usr/sbin", "/sbin"))
        .any { File(it, "useradd").canExecute() }

    @AfterEach
    fun stopBoth() {
        run.stop()
        dashboard.stop()
        System.clearProperty("fendarel.signalingUrl")
    }

    private fun session(actions: String) {
        System.setProperty("fendarel.signalingUrl", dashboard.url())
        run.start()
        run.console("fendarel install key-1")
        awaitDashboard("hello accepted")
        dashboard.command("open s1 actions=$actions")
        awaitDashboard("open s1")
    }

    private fun awaitDashboard(text: String): String =
        dashboard.await(text, 20_000) ?: throw AssertionError("the dashboard printed no \"$text\"")

    /** Calls a HostUserService method and returns its call id. */
    private fun call(method: String, json: String): String {
        dashboard.command("call s1 HostUserService/$method $json")
        return awaitDashboard("call ").removePrefix("call ")
    }

    /**
     * Collects every "name" value in the line, in order.
     */
    private fun names(line: String): List<String> =
        Regex("\"name\":\"([^\"]*)\"").findAll(line).map { it.groupValues[1] }.toList()

    @Test
    fun `the users snapshot lists root as a system account and a query keeps matching names`() {
        session("HOST_USERS_SUBSCRIBE")
        val all = awaitDashboard("stream ${call("Subscribe", "{}")}")
        // [^}]* keeps the match inside root's own object, so "system":true has to belong to root.
        assertTrue(Regex("\"name\":\"root\"[^}]*\"system\":true").containsMatchIn(all), all)
        val matching = awaitDashboard("stream ${call("Subscribe", "{\"query\":\"ROO\"}")}")
        assertTrue("root" in names(matching), matching)
        // The query matches as a case-insensitive substring: the filtered list has to equal the
        // full list filtered for "roo", in the same order.
        assertEquals(names(all).filter { it.contains("roo", ignoreCase = true) }, names(matching))
    }

    @Test
    fun `an account is created, disabled and deleted, and every change reaches the stream`() {
        // runCatching makes a failure to run id count as not root.
        val root = runCatching { ProcessBuilder("id", "-u").start().inputStream.reader().readText().trim() == "0" }
        assumeTrue(hasUseradd && root.getOrDefault(false), "needs useradd and root")
        // A random six-digit suffix keeps the account apart from existing ones.
        val name = "frt" + (100000..999999).random()
        val home = Files.createTempDirectory("fendarel-home").toFile()
        try {
            session("HOST_USERS_SUBSCRIBE,HOST_USERS_ACTION")
            // Subscribing first lets the create, disable and delete changes be picked up as stream
            // lines under this prefix.
            val stream = "stream ${call("Subscribe", "{}")}"
            awaitDashboard(stream)
            call("Action", "{\"action\":\"USER_ACTION_CREATE\",\"name\":\"$name\",\"fullName\":\"Test Person\",\"password\":\"pw-1234\",\"home\":\"$home/$name\"}")
            assertTrue(awaitDashboard(stream).contains("{\"name\":\"$name\",\"fullName\":\"Test Person\""))
            assertTrue(awaitDashboard("response").contains("OPERATION_STATUS_OK"))
            val entry = ProcessBuilder("getent", "passwd", name).start().inputStream.reader().readText()
            assertTrue(entry.contains(":Test Person:$home/$name:"), entry)
            call("Action", "{\"action\":\"USER_ACTION_DISABLE\",\"name\":\"$name\"}")
            assertTrue(Regex("\"name\":\"$name\"[^}]*\"enabled\":false").containsMatchIn(awaitDashboard(stream)))
            call("Action", "{\"action\":\"USER_ACTION_DELETE\",\"name\":\"$name\"}")
            assertFalse(name in names(awaitDashboard(stream)))
            assertTrue(awaitDashboard("response").contains("OPERATION_STATUS_OK"))
        } finally {
            // Runs on every outcome, so an account created before a failed assertion is removed.
            ProcessBuilder("userdel", name).start().waitFor()
            home.deleteRecursively()
        }
    }

    @Test
    fun `a blank name and an unspecified action are refused and a failing tool answers its message, also for a name like an option`() {
        session("HOST_USERS_ACTION")
        // A blank name and a missing action are both refused as invalid, and are checked before
        // the useradd assumption so they run on any host.
        call("Action", "{\"action\":\"USER_ACTION_CREATE\",\"name\":\" \"}")
        assertTrue(awaitDashboard("error").contains("ERROR_CODE_INVALID_ARGUMENT"))
        call("Action", "{\"name\":\"root\"}")
        assertTrue(awaitDashboard("error").contains("ERROR_CODE_INVALID_ARGUMENT"))
        assumeTrue(hasUseradd, "needs useradd")
        // root already exists, so useradd fails; the failure comes back as a FAILED response
        // carrying the tool's message, not as an error.
        call("Action", "{\"action\":\"USER_ACTION_CREATE\",\"name\":\"root\"}")
        val failed = awaitDashboard("response")
        assertTrue(failed.contains("OPERATION_STATUS_FAILED") && failed.contains("useradd:"), failed)
        // A name that starts with dashes also ends in a FAILED response with a useradd message.
        call("Action", "{\"action\":\"USER_ACTION_CREATE\",\"name\":\"--help\"}")
        val option = awaitDashboard("response")
        assertTrue(option.contains("OPERATION_STATUS_FAILED") && option.contains("useradd:"), option)
    }

    @Test
    fun `a shell command answers success on exit 0 and otherwise its exit code and last lines`() {
        // No dashboard is involved; start only loads the plugin so its classes can be reached.
        run.start()
        val service = run.pluginClass("com.fendarel.agent.shared.automation.AutomationService")
        // runShellCommand is reached through the Kotlin companion object, held in the static
        // Companion field.
        val companion = service.getField("Companion").get(null)
        val runShell = companion.javaClass.getMethod("runShellCommand", String::class.java)
        val ok = runShell.invoke(companion, "echo hello").toString()
        assertTrue(ok.contains("OPERATION_STATUS_OK") && ok.contains("hello"), ok)
        // A nonzero exit reports its code together with the last output line.
        val failed = runShell.invoke(companion, "echo first; echo last; exit 3").toString()
        assertTrue(failed.contains("OPERATION_STATUS_FAILED") && failed.contains("Exit code 3") && failed.contains("last"), failed)
    }

    @Test
    fun `the LuckPerms bridge reports itself unavailable when the API is missing`() {
        run.start()
        val bridge = run.pluginClass("com.fendarel.agent.shared.handler.LuckPermsBridge")
        assertFalse(bridge.getMethod("isAvailable").invoke(bridge.getField("INSTANCE").get(null)) as Boolean)
    }
}
