/*
 * Checks that console lines reach the dashboard through SubscribeHistory, both live and from
 * storage in fendarel-console.db. start records every run in runs so stopAll stops each one.
 * ProxyRun(first.baseDir) reuses an earlier run's folder, so a second run opens the same database.
 * history sends the call and pairs the printed call id with the first line carrying that id.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.dashboard.StandInDashboard
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.sql.DriverManager

/** Console history as the dashboard reads it through SubscribeHistory, within a run and across a restart. */
class ConsoleHistoryTest {
    private val dashboard = StandInDashboard("key-1").apply { start(0) }
    private val runs = mutableListOf<ProxyRun>()

    private fun start(run: ProxyRun = ProxyRun()): ProxyRun {
        System.setProperty("fendarel.signalingUrl", dashboard.url())
        // The run is recorded before it starts, so stopAll still stops it if start throws.
        runs += run
        return run.start()
    }

    private fun awaitDashboard(text: String): String =
        dashboard.await(text, 15_000) ?: throw AssertionError("the dashboard printed no \"$text\"")

    /** Opens a history stream in [session] and returns its call id with the first page. */
    private fun history(session: String, json: String): Pair<String, String> {
        dashboard.command("call $session ConsoleService/SubscribeHistory $json")
        val callId = awaitDashboard("call ").removePrefix("call ")
        // The id followed by a space matches the call's first answer, which is a stream message or
        // an error.
        return callId to awaitDashboard("$callId ")
    }

    @AfterEach
    fun stopAll() {
        runs.forEach { it.stop() }
        dashboard.stop()
        System.clearProperty("fendarel.signalingUrl")
    }

    @Test
    fun `a history page holds the stored lines, the stream follows new ones and an older page continues`() {
        val run = start().console("fendarel install key-1")
        awaitDashboard("hello accepted")
        run.console("player join bob")
        run.await("bob connected to lobby")
        dashboard.command("open s1 actions=CONSOLE_HISTORY")
        awaitDashboard("open s1")
        // lines caps the first page at two entries; the page's stream then keeps following new
        // lines.
        val (callId, first) = history("s1", "{\"lines\":2}")
        assertTrue(first.startsWith("stream $callId") && first.contains("bob connected to lobby"), first)
        run.console("player join carol")
        assertTrue(awaitDashboard("carol connected to lobby").startsWith("stream $callId"))
        run.console("fendarel update")
        assertTrue(awaitDashboard("Queued an immediate FendaRel update check.").startsWith("stream $callId"))
        // oldest is the id of the earliest line on the first page. If it is 40, the page before it
        // holds two lines and reports an oldest of 38, so stored ids run consecutively.
        val oldest = Regex("\"oldest\":\"(\\d+)\"").find(first)!!.groupValues[1].toLong()
        val (_, older) = history("s1", "{\"lines\":2,\"before\":\"$oldest\"}")
        assertEquals(2, Regex("\"message\"").findAll(older).count(), older)
        assertTrue(older.contains("\"oldest\":\"${oldest - 2}\""), older)
        dashboard.command("open s2 actions=CONSOLE_EXECUTE")
        awaitDashboard("open s2")
        // A session without CONSOLE_HISTORY is refused even with empty parameters.
        assertTrue(history("s2", "{}").second.contains("ERROR_CODE_PERMISSION_DENIED"))
    }

    @Test
    fun `the lines of an earlier run and its clean end survive a restart`() {
        val first = start().console("fendarel install key-1")
        awaitDashboard("hello accepted")
        first.console("player join carol")
        first.await("carol connected to lobby")
        // Stopping the first run ends its console session, which the database must later mark as a
        // clean shutdown.
        first.stop()
        start(ProxyRun(first.baseDir))
        awaitDashboard("hello accepted")
        dashboard.command("open s1 actions=CONSOLE_HISTORY")
        awaitDashboard("open s1")
        // A large line count makes sure carol's line from the first run falls within the page.
        assertTrue(history("s1", "{\"lines\":1000}").second.contains("carol connected to lobby"))
        val db = File(first.dataFolder, "fendarel-console.db")
        DriverManager.getConnection("jdbc:sqlite:$db").use { connection ->
            connection.createStatement().executeQuery("SELECT clean_shutdown FROM console_sessions ORDER BY id").use {
                assertTrue(it.next())
                assertEquals(1, it.getInt(1))
            }
        }
    }
}
