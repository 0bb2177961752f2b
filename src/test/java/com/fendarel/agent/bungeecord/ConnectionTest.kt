/*
 * Exercises the agent end to end against StandInDashboard over a loopback WebSocket. The dashboard
 * console opens sessions with grants and issues calls, streams and cancels, and the tests match
 * the lines it prints. Each test calls connect first, which sets fendarel.signalingUrl, starts the
 * proxy run and installs an agent key; most tests then wait for the accepted hello before opening
 * a session. The dashboard(line, text) helper pairs each command with the printed line it causes,
 * so the steps run strictly in order. stopBoth stops the run before the dashboard and clears the
 * property.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.dashboard.StandInDashboard
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The agent as initialize wires it, serving the stand-in dashboard over a loopback WebSocket. */
class ConnectionTest {
    /**
     * This is a var because the reload test replaces it with a new dashboard on the same port.
     */
    private var dashboard = StandInDashboard("key-1").apply { start(0) }
    private val run = ProxyRun()

    /**
     * connect takes the key so the refusal test can install one the dashboard does not know. It
     * does not wait for the hello, since each test expects a different answer.
     */
    private fun connect(key: String = "key-1"): ProxyRun {
        System.setProperty("fendarel.signalingUrl", dashboard.url())
        run.start()
        run.console("fendarel install $key")
        return run
    }

    /** Sends a dashboard console line and returns the next printed line containing [text]. */
    private fun dashboard(line: String, text: String): String {
        dashboard.command(line)
        return awaitDashboard(text, 10_000)
    }

    private fun awaitDashboard(text: String, timeoutMillis: Long = 15_000): String =
        dashboard.await(text, timeoutMillis) ?: throw AssertionError("the dashboard printed no \"$text\"")

    @AfterEach
    fun stopBoth() {
        run.stop()
        dashboard.stop()
        System.clearProperty("fendarel.signalingUrl")
    }

    @Test
    fun `a granted unary call runs on the proxy and answers through the selected codec`() {
        // The codec is chosen before connecting, so the hello already names zstd and the reply
        // travels through it.
        dashboard.command("codec zstd")
        connect()
        awaitDashboard("hello accepted codec=RPC_COMPRESSION_CODEC_ZSTD")
        dashboard("open s1 actions=CONSOLE_EXECUTE", "open s1")
        // fendarel update both answers the call and logs a line on the proxy, which the run then
        // awaits.
        val reply = dashboard("call s1 ConsoleService/Execute {\"command\":\"fendarel update\"}", "response")
        assertTrue(reply.contains("Command dispatched") && reply.contains("CONSOLE_COMMAND_RESULT_SUCCESS"), reply)
        run.await("Queued an immediate FendaRel update check.")
    }

    @Test
    fun `calls are refused without the grant, for an unknown method and for an unknown session`() {
        connect()
        awaitDashboard("hello accepted")
        dashboard("open s1 actions=PLAYERS_SUBSCRIBE", "open s1")
        // Each refusal has its own code: an action the session was not granted, a method that does
        // not exist, and a session id that was never opened.
        assertTrue(dashboard("call s1 ConsoleService/Execute {\"command\":\"end\"}", "error").contains("ERROR_CODE_PERMISSION_DENIED"))
        assertTrue(dashboard("call s1 ConsoleService/Missing {}", "error").contains("ERROR_CODE_UNIMPLEMENTED"))
        assertTrue(dashboard("call s9 PlayersService/Subscribe {}", "error").contains("ERROR_CODE_UNAUTHENTICATED"))
    }

    @Test
    fun `the player stream follows joins until it is cancelled`() {
        connect()
        awaitDashboard("hello accepted")
        dashboard("open s1 actions=PLAYERS_SUBSCRIBE", "open s1")
        // The first line starting with "call " carries the new call id, and every later stream
        // line for this call begins with "stream " and that id.
        val callId = dashboard("call s1 PlayersService/Subscribe {}", "call ").removePrefix("call ")
        awaitDashboard("stream $callId")
        run.console("player join bob")
        assertTrue(awaitDashboard("stream $callId").contains("\"name\":\"bob\""))
        dashboard("cancel $callId", "cancel")
        // The agent reads frames in order, so this reply shows that the cancel has been handled.
        dashboard("call s1 PlayersService/Missing {}", "error")
        run.console("player join carol")
        // A null after one second shows that no message names carol once the stream is cancelled.
        assertNull(dashboard.await("carol", 1_000))
    }

    @Test
    fun `the events stream carries a join, a chat, a command and a leave as their types`() {
        connect()
        awaitDashboard("hello accepted")
        dashboard("open s1 actions=EVENTS_SUBSCRIBE", "open s1")
        val callId = dashboard("call s1 EventsService/Subscribe {}", "call ").removePrefix("call ")
        awaitDashboard("stream $callId")
        // console returns the run, so one player's four actions chain. The loop then waits for
        // each event type in turn on a line of this stream.
        run.console("player join erin").console("player erin chat hi all").console("player erin run fendarel").console("player erin quit")
        for (type in listOf("JOIN", "CHAT", "COMMAND", "LEAVE")) {
            assertTrue(awaitDashboard("EVENT_TYPE_PLAYER_$type").startsWith("stream $callId"), type)
        }
    }

    @Test
    fun `the console stream starts with the last lines and follows a line logged afterwards`() {
        connect()
        awaitDashboard("hello accepted")
        run.await("Connected to the dashboard")
        run.console("player join frank").await("frank connected to lobby")
        dashboard("open s1 actions=CONSOLE_SUBSCRIBE", "open s1")
        val callId = dashboard("call s1 ConsoleService/Subscribe {\"lines\":2}", "call ").removePrefix("call ")
        val first = awaitDashboard("stream $callId")
        // With lines=2 the first message holds exactly two console entries, and frank's join,
        // logged just before, must be one of them.
        assertTrue(first.contains("frank connected to lobby") && Regex("\"message\"").findAll(first).count() == 2, first)
        run.console("fendarel update")
        // A line logged after subscribing arrives on the same call id.
        assertTrue(awaitDashboard("Queued an immediate FendaRel update check.").startsWith("stream $callId"))
    }

    @Test
    fun `completion suggests a matching command name and nothing for text that matches none`() {
        connect()
        awaitDashboard("hello accepted")
        dashboard("open s1 actions=CONSOLE_COMPLETE", "open s1")
        // A cursor of 4 sits at the end of "fend", the length of the text typed so far.
        val reply = dashboard("call s1 ConsoleService/Complete {\"command\":\"fend\",\"cursor\":4}", "response")
        assertTrue(reply.contains("\"suggestions\":[{\"text\":\"fendarel\"}]"), reply)
        val none = dashboard("call s1 ConsoleService/Complete {\"command\":\"zzq\",\"cursor\":3}", "response")
        // When nothing matches, the reply leaves out the suggestions field instead of sending an
        // empty list.
        assertFalse(none.contains("suggestions"), none)
    }

    @Test
    fun `a login code issued by the dashboard completes once`() {
        connect()
        awaitDashboard("hello accepted")
        // The dashboard prints its answer before the agent has read it.
        run.await("Connected to the dashboard")
        // The dashboard prints the issued code after "challenge ". The player joins only once the
        // code is known.
        val code = dashboard("challenge", "challenge ").removePrefix("challenge ")
        run.console("player join dave")
        // The first use sends the code in lower case and still links, so the code is matched
        // without regard to case.
        run.console("player dave run fendarel login ${code.lowercase()}")
        // Player messages appear on the run's output as "[to name]". Success and failure differ in
        // the color code before the [FendaRel] prefix.
        assertTrue(run.await("Linked dave").startsWith("[to dave] §f§a[FendaRel]"))
        // The same code in its original case is refused, because a code completes only once.
        run.console("player dave run fendarel login $code")
        assertTrue(run.await("Unknown or expired login challenge.").startsWith("[to dave] §f§c[FendaRel]"))
    }

    @Test
    fun `a wrong agent key is refused and the proxy stays up`() {
        connect("wrong-key")
        awaitDashboard("hello rejected")
        run.await("Unknown agent key.")
        // The update command still runs after the rejection, which shows the proxy kept working.
        run.console("fendarel update")
        run.await("Queued an immediate FendaRel update check.")
    }

    @Test
    fun `reload closes the socket and a restarted dashboard gets a fresh hello`() {
        connect()
        awaitDashboard("hello accepted")
        run.console("fendarel reload")
        // Reload closes the socket with the WebSocket normal-closure code 1000, and the agent then
        // sends a new hello to the same dashboard.
        awaitDashboard("code=1000")
        awaitDashboard("hello accepted")
        // The port is the number after the last colon of the URL, with a trailing slash trimmed,
        // so the new dashboard listens where the agent reconnects.
        val port = dashboard.url().substringAfterLast(':').trimEnd('/').toInt()
        dashboard.stop()
        dashboard = StandInDashboard("key-1").apply { start(port) }
        // The agent reaches the new dashboard on its own; no further console command is sent.
        awaitDashboard("hello accepted")
    }
}
