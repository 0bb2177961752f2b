package com.fendarel.agent.bungeecord

import com.fendarel.dashboard.StandInDashboard
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.net.ServerSocket
import java.sql.DriverManager

/** The server info in the hello and the stats sampler, as initialize wires them, against the stand-in dashboard. */
class ServerInfoTest {
    /**
     * A var because the reconnect test replaces the dashboard with a new one on the same port.
     */
    private var dashboard = StandInDashboard("key-1").apply { start(0) }
    private val run = ProxyRun()
    private val previousIpUrl: String? = System.getProperty("fendarel.publicIpUrl")

    private fun connect(publicIpUrl: String = dashboard.ipUrl()) {
        System.setProperty("fendarel.signalingUrl", dashboard.url())
        System.setProperty("fendarel.publicIpUrl", publicIpUrl)
        run.start()
        // alice joins the default server and bob joins survival, so two players are online.
        run.console("player join alice").console("player join bob survival")
        run.console("fendarel install key-1")
    }

    private fun awaitDashboard(text: String): String =
        dashboard.await(text, 20_000) ?: throw AssertionError("the dashboard printed no \"$text\"")

    @AfterEach
    fun stopBoth() {
        run.stop()
        dashboard.stop()
        System.clearProperty("fendarel.signalingUrl")
        if (previousIpUrl == null) System.clearProperty("fendarel.publicIpUrl") else System.setProperty("fendarel.publicIpUrl", previousIpUrl)
    }

    @Test
    fun `the hello carries players, capabilities, host figures and the public IP, fresh on each reconnect`() {
        connect()
        awaitDashboard("ip asked by")
        run.console("player alice quit")
        run.await("alice disconnected")
        // Takes the text after the last colon and drops trailing slashes, so a URL ending in
        // ":5123/" gives 5123.
        val port = dashboard.url().substringAfterLast(':').trimEnd('/').toInt()
        dashboard.stop()
        // The agent reconnects to the new dashboard, and that hello has to reflect alice having
        // quit: one player online, bob on survival.
        dashboard = StandInDashboard("key-1").apply { start(port) }
        val hello = awaitDashboard("hello version=")
        for (part in listOf(
            "\"onlinePlayers\":1", "{\"name\":\"survival\",\"players\":1}", "\"CAPABILITY_PLAYERS\"",
            "\"CAPABILITY_SYSTEM_METRICS\"", "\"usedMemory\"", "\"totalPhysicalMemory\"", "\"publicIp\":\"127.0.0.1\"",
        )) {
            assertTrue(hello.contains(part), "$part in $hello")
        }
    }

    /**
     * Reads the first column of every row from fendarel-telemetry.db in the plugin's data folder.
     */
    private fun column(sql: String): List<String> =
        DriverManager.getConnection("jdbc:sqlite:${File(run.dataFolder, "fendarel-telemetry.db")}").use { c ->
            c.createStatement().executeQuery(sql).use { r -> generateSequence { if (r.next()) r.getString(1) else null }.toList() }
        }

    @Test
    fun `the telemetry DB holds the public IP and a first stats sample right after the start`() {
        connect()
        awaitDashboard("hello accepted")
        val deadline = System.currentTimeMillis() + 20_000
        // Each sample becomes "players/flag", where the flag is 1 when max_memory is positive, so
        // "2/1" means two players and a known memory size.
        val sample = "SELECT online_players || '/' || (max_memory > 0) FROM server_stats"
        // Polls every 200 ms until one IP row and one stats row exist or 20 seconds have passed.
        while ((column("SELECT address FROM public_ip") + column(sample)).size < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200)
        }
        assertEquals(listOf("127.0.0.1"), column("SELECT address FROM public_ip"))
        assertEquals(listOf("2/1"), column(sample))
    }

    @Test
    fun `a failed public IP fetch logs a warning and the hello still comes without the IP`() {
        // Binding port 0 and closing the socket at once leaves a port that is most likely unused.
        val closedPort = ServerSocket(0).use { it.localPort }
        connect("http://127.0.0.1:$closedPort/ip")
        run.await("[WARNING] Public IP discovery from http://127.0.0.1:$closedPort/ip failed")
        val hello = awaitDashboard("hello version=")
        assertTrue(hello.contains("\"onlinePlayers\":2"), hello)
        assertFalse(hello.contains("publicIp"), hello)
    }
}
