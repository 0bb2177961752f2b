/*
 * Checks what the audience collector stores. The test drives a proxy run with player console
 * commands, then reads the agent's SQLite telemetry database straight from the run's data folder.
 * connect must run before any player command: it points the agent at the dashboard through the
 * fendarel.signalingUrl system property, starts the run, installs key-1 and waits for the accepted
 * hello. The collector writes on its own queue, so every database check polls through awaitRows
 * instead of reading once.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.dashboard.StandInDashboard
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.sql.DriverManager

/** Audience analytics as initialize wires it: the collector's rows in the telemetry DB and located logins. */
class AudienceAnalyticsTest {
    private val dashboard = StandInDashboard("key-1").apply { start(0) }
    private val run = ProxyRun()

    @AfterEach
    fun stopBoth() {
        run.stop()
        dashboard.stop()
        // The property is global to the JVM, so clearing it keeps a later test from reaching this
        // stopped dashboard's address.
        System.clearProperty("fendarel.signalingUrl")
    }

    private fun connect() {
        System.setProperty("fendarel.signalingUrl", dashboard.url())
        run.start()
        run.console("fendarel install key-1")
        // key-1 is the key the dashboard was built with, so the hello is accepted; later steps
        // depend on the connection being up.
        awaitDashboard("hello accepted")
    }

    private fun awaitDashboard(text: String): String =
        dashboard.await(text, 15_000) ?: throw AssertionError("the dashboard printed no \"$text\"")

    /** Rows of the query as "a|b|…" lines, polled until [done] holds, since the collector writes on its own queue. */
    private fun awaitRows(sql: String, done: (List<String>) -> Boolean): List<String> {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            // Each poll opens a fresh connection and joins each row's columns with '|', with SQL
            // NULL read as an empty string. A row ('chat', NULL, 'lobby') becomes "chat||lobby".
            val rows = DriverManager.getConnection("jdbc:sqlite:" + File(run.dataFolder, "fendarel-telemetry.db")).use { db ->
                db.createStatement().executeQuery(sql).use { result ->
                    generateSequence { if (result.next()) (1..result.metaData.columnCount).joinToString("|") { result.getString(it) ?: "" } else null }.toList()
                }
            }
            // When the deadline passes, the last rows are returned instead of thrown, so the
            // assertEquals that follows shows what was actually stored.
            if (done(rows) || System.currentTimeMillis() > deadline) return rows
            Thread.sleep(100)
        }
    }

    @Test
    fun `a player's session and activity are recorded`() {
        connect()
        run.console("player join bob").console("player bob chat hi").console("player bob run warp spawn")
        run.console("player bob switch survival").console("player bob quit")
        run.await("bob disconnected")
        // Polling continues until the first row carries the DISCONNECTED end reason, not just
        // until a session row exists.
        val sessions = awaitRows("SELECT player_name, began_at IS NOT NULL, end_reason FROM audience_sessions") { it.isNotEmpty() && it[0].endsWith("DISCONNECTED") }
        assertEquals(listOf("bob|1|DISCONNECTED"), sessions)
        val activity = awaitRows("SELECT activity_type, command_root, server FROM audience_activity ORDER BY id") { it.size >= 4 }
        // The join is recorded as a server_switch into lobby, with lobby as its command_root. The
        // chat row has no command root, and the command row keeps only the root word warp of "warp
        // spawn".
        assertEquals(listOf("server_switch|lobby|lobby", "chat||lobby", "command|warp|lobby", "server_switch|survival|survival"), activity)
    }

    @Test
    fun `a login is located through the dashboard and the player list shows its origin`() {
        dashboard.loadGeo(File.createTempFile("geo", ".csv").apply { writeText("127.0.0.1,NL,Netherlands,North Holland,Amsterdam\n") }.toPath())
        connect()
        run.console("player join alice")
        // The agent sends the login's address to the dashboard to be located, and the dashboard
        // prints that request.
        awaitDashboard("geo {\"ip\":\"127.0.0.1\"}")
        val origin = awaitRows("SELECT country_code, city FROM audience_login_attempts WHERE allowed = 1") { it == listOf("NL|Amsterdam") }
        assertEquals(listOf("NL|Amsterdam"), origin)
        // A session granted only the player subscription reads the player list, whose stream
        // message must carry alice's full origin.
        dashboard.command("open s1 actions=PLAYERS_SUBSCRIBE")
        dashboard.command("call s1 PlayersService/Subscribe {}")
        val list = awaitDashboard("stream ")
        assertTrue(list.contains("\"name\":\"alice\"") && list.contains("\"countryCode\":\"NL\",\"country\":\"Netherlands\",\"region\":\"North Holland\",\"city\":\"Amsterdam\""), list)
    }
}
