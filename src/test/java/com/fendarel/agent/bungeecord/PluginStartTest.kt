package com.fendarel.agent.bungeecord

import com.fendarel.agent.shadow.protobuf.Descriptors
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The plugin as the stand-in proxy loads it: start, settings, commands and protocol descriptors. */
class PluginStartTest {
    private lateinit var run: ProxyRun

    @BeforeEach
    fun pointSignalingAtThisMachine() {
        // Nothing the tests start may reach an outside address.
        System.setProperty("fendarel.signalingUrl", "ws://127.0.0.1:9/agent")
        System.setProperty("fendarel.publicIpUrl", "http://127.0.0.1:9/ip")
        run = ProxyRun()
    }

    @AfterEach
    fun stopProxy() {
        run.stop()
        System.clearProperty("fendarel.signalingUrl")
        System.clearProperty("fendarel.publicIpUrl")
    }

    @Test
    fun `first enable writes config yml with its defaults and stays unconfigured`() {
        run.start()
        run.await("FendaRel agent not configured")
        val config = run.configFile.readText()
        assertTrue(config.contains("agentKey: ''"), config)
        assertTrue(config.contains("signalingUrl: wss://"), config)
        assertTrue(config.contains("autoUpdate: true"), config)
    }

    @Test
    fun `legacy signaling url is migrated and saved while the runtime override is never saved`() {
        run.dataFolder.mkdirs()
        run.configFile.writeText("agentKey: ''\nsignalingUrl: https://127.0.0.1:8443/agent\n")
        run.start()
        run.await("FendaRel agent not configured")
        run.console("fendarel install key-1")
        run.await("FendaRel agent install")
        val config = run.configFile.readText()
        assertTrue(config.contains("signalingUrl: wss://127.0.0.1:8443/agent"), config)
        assertTrue(config.contains("agentKey: key-1"), config)
        assertFalse(config.contains("127.0.0.1:9"), config)
    }

    @Test
    fun `console commands answer the console and refuse players`() {
        run.start()
        run.console("fendarel reload")
        run.await("Config is missing the agent key")
        run.console("fendarel update")
        run.await("Update checker is not available.")
        run.console("fendarel login ABC")
        assertTrue(run.await("This command can only be run in-game.").startsWith("[to console] §f§c"))
        run.console("player join alice")
        run.console("player alice run fendarel reload")
        assertTrue(run.await("This command can only be run from the proxy console.").startsWith("[to alice] §f§c"))
        run.console("player alice run fendarel login abc")
        assertTrue(run.await("[FendaRel] Login verification is unavailable right now.").startsWith("[to alice] §f§c"))
        run.console("fendarel install key-2")
        run.await("FendaRel agent install")
        assertTrue(run.configFile.readText().contains("agentKey: key-2"))
        run.console("end")
        run.await("FendaRel agent disabled.")
    }

    @Test
    fun `every protocol descriptor loads with its cross-file types resolved`() {
        run.start()
        val outers = listOf("Common", "Rpc", "Transfer", "Vault", "Useradmin", "Console", "Events", "Players", "Filesystem", "Server", "Auth")
        for (outer in outers) {
            val file = run.pluginClass("com.fendarel.agent.proto.$outer").getMethod("getDescriptor").invoke(null)
                as Descriptors.FileDescriptor
            assertEquals("fendarel.protocol", file.`package`)
            val known = (file.dependencies + file).map { it.name }.toSet()
            for (message in file.messageTypes) {
                for (field in message.fields) {
                    val typeFile = when (field.javaType) {
                        Descriptors.FieldDescriptor.JavaType.MESSAGE -> field.messageType.file
                        Descriptors.FieldDescriptor.JavaType.ENUM -> field.enumType.file
                        else -> continue
                    }
                    assertTrue(typeFile.name in known, "${field.fullName} has an unresolved type")
                }
            }
        }
    }
}
