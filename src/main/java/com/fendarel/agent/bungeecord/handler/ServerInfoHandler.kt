/*
 * Builds a ServerInfo snapshot of this BungeeCord proxy for the shared AbstractServerInfoHandler,
 * which receives the telemetry store and optional public-IP discovery service. buildServerInfo
 * gathers proxy versions and player counts, JVM memory, uptime and CPU load. It also collects one
 * WorldInfo per configured backend server, OS, Java and user properties, build data, a fixed
 * environment classification and the loaded plugins. It then assembles the capability set and
 * hands it to HostMetadata.apply with the inherited memory pressure snapshot. applyAgentMetadata
 * adds the base class's fields before the message is built.
 */
package com.fendarel.agent.bungeecord.handler

import com.fendarel.agent.proto.AgentKind
import com.fendarel.agent.proto.Capability
import com.fendarel.agent.proto.EnvironmentInfo
import com.fendarel.agent.proto.JavaInfo
import com.fendarel.agent.proto.OsInfo
import com.fendarel.agent.proto.Platform
import com.fendarel.agent.proto.PlatformInfo
import com.fendarel.agent.proto.PlatformType
import com.fendarel.agent.proto.PluginInfo
import com.fendarel.agent.proto.RuntimeFlag
import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.proto.UserInfo
import com.fendarel.agent.proto.WorldInfo
import com.fendarel.agent.shared.BuildInfo
import com.fendarel.agent.shared.host.HostMetadata
import com.fendarel.agent.shared.host.PublicIpDiscoveryService
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.server.AbstractServerInfoHandler
import com.fendarel.agent.shared.store.AgentTelemetryStore
import com.fendarel.agent.shared.util.RuntimePaths
import io.github.oshai.kotlinlogging.KotlinLogging
import java.lang.management.ManagementFactory
import net.md_5.bungee.api.ProxyServer

class ServerInfoHandler(
    private val proxy: ProxyServer,
    telemetryStore: AgentTelemetryStore,
    publicIpDiscoveryService: PublicIpDiscoveryService?,
    private val extraCapabilities: Collection<Capability>,
) : AbstractServerInfoHandler(telemetryStore, publicIpDiscoveryService) {
    companion object {
        private val logger = KotlinLogging.logger {}
    }

    /**
     * The nullable return type is the base contract; this override does not return null itself, it
     * either builds the message or lets an exception propagate.
     */
    override fun buildServerInfo(): ServerInfo? {
        val runtime = Runtime.getRuntime()
        val runtimeMx = ManagementFactory.getRuntimeMXBean()

        // Used memory is the heap currently reserved minus its free part, e.g. total 512 MiB and
        // free 200 MiB give 312 MiB. Max memory is the JVM ceiling, not the host's RAM.
        val builder =
            ServerInfo
                .newBuilder()
                .setName("BungeeCord")
                .setVersion(proxy.version)
                .setMinecraftVersion(proxy.gameVersion)
                .setServerType("BungeeCord")
                .setOnlinePlayers(proxy.onlineCount)
                .setMaxPlayers(proxy.config.playerLimit)
                .setUsedMemory(runtime.totalMemory() - runtime.freeMemory())
                .setMaxMemory(runtime.maxMemory())
                .setUptime(ProtoMetadata.duration(runtimeMx.uptime))
                .setServerStartedAt(ProtoMetadata.timestamp(runtimeMx.startTime))

        // The cast to the com.sun.management interface throws ClassCastException if the platform
        // bean does not implement it. Catching RuntimeException lets the snapshot go out without
        // cpuUsage instead of failing. processCpuLoad is a fraction from 0.0 to 1.0, or negative
        // when the JVM cannot measure it.
        try {
            val osBean = ManagementFactory.getOperatingSystemMXBean()
            builder.setCpuUsage((osBean as com.sun.management.OperatingSystemMXBean).processCpuLoad)
        } catch (e: RuntimeException) {
            logger.warn(e) { "Failed to read process CPU usage" }
        }

        // Backend servers are reported as worlds: each entry of proxy.servers becomes a WorldInfo
        // named by its map key with that server's current player count, e.g. lobby holding 3
        // players gives name lobby, players 3.
        for ((name, serverInfo) in proxy.servers) {
            builder.addWorlds(
                WorldInfo
                    .newBuilder()
                    .setName(name)
                    .setPlayers(serverInfo.players.size)
                    .build(),
            )
        }

        builder.setOsInfo(
            OsInfo
                .newBuilder()
                .setName(System.getProperty("os.name"))
                .setVersion(System.getProperty("os.version"))
                .setArch(System.getProperty("os.arch"))
                .build(),
        )
        builder.setJavaInfo(
            JavaInfo
                .newBuilder()
                .setVersion(System.getProperty("java.version"))
                .setVendor(System.getProperty("java.vendor"))
                .setVmName(System.getProperty("java.vm.name"))
                .setVmVersion(System.getProperty("java.vm.version"))
                .setVmVendor(System.getProperty("java.vm.vendor"))
                .build(),
        )
        // Backslashes become forward slashes, so a Windows path like C:\srv\proxy is reported as
        // C:/srv/proxy, the same form as Unix paths.
        builder.setUserInfo(
            UserInfo
                .newBuilder()
                .setName(System.getProperty("user.name"))
                .setHome(System.getProperty("user.home"))
                .setDir(RuntimePaths.resolveWorkingDirectory().canonicalPath.replace('\\', '/'))
                .build(),
        )
        builder.setBuildInfo(BuildInfo.toProto())
        // The environment is fixed, not probed: a proxy, not hybrid, with only the BungeeCord
        // runtime flag true and the CraftBukkit, Spigot, Paper, Folia and Velocity flags
        // explicitly false.
        builder.setEnvironmentInfo(
            EnvironmentInfo
                .newBuilder()
                .setPlatform(Platform.PLATFORM_BUNGEECORD)
                .setPlatformType(PlatformType.PLATFORM_TYPE_PROXY)
                .setHybrid(false)
                .setClassInfo(
                    HostMetadata.classInfo(
                        mutableListOf(
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_CRAFT_BUKKIT, false),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_SPIGOT, false),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_PAPER, false),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_FOLIA, false),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_BUNGEECORD, true),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_VELOCITY, false),
                        ),
                    ),
                ).build(),
        )
        // Each loaded plugin is listed with enabled set to true unconditionally and an id of its
        // lowercased name, e.g. MyPlugin gives myplugin. Its main class is the entry point. The
        // data folder is derived as the working directory plus plugins/<name>, canonicalised and
        // slash-normalised; the folder is computed, not checked for existence.
        builder.setPlatformInfo(
            PlatformInfo
                .newBuilder()
                .setPlatformName("BungeeCord")
                .setPlatformVersion(proxy.version)
                .also { platform ->
                    proxy.pluginManager.plugins.forEach { plugin ->
                        val description = plugin.description
                        platform.addPlugins(
                            PluginInfo
                                .newBuilder()
                                .setEnabled(true)
                                .setId(description.name.lowercase())
                                .setName(description.name)
                                .setVersion(description.version)
                                .setEntryPoint(description.main)
                                .setDataFolder(
                                    RuntimePaths
                                        .resolveWorkingDirectory()
                                        .toPath()
                                        .resolve("plugins")
                                        .resolve(description.name)
                                        .toFile()
                                        .canonicalPath
                                        .replace('\\', '/'),
                                ).build(),
                        )
                    }
                }.build(),
        )
        // Capabilities start from the shared host base set. Console, players, events and plugins
        // are added for this proxy, then whatever extra capabilities the constructor received.
        val capabilities = HostMetadata.baseHostCapabilities()
        capabilities.add(Capability.CAPABILITY_MINECRAFT_CONSOLE)
        capabilities.add(Capability.CAPABILITY_PLAYERS)
        capabilities.add(Capability.CAPABILITY_EVENTS)
        capabilities.add(Capability.CAPABILITY_PLUGINS)
        capabilities.addAll(extraCapabilities)
        // Passes the proxy agent kind, the assembled capabilities and the base class's JVM memory
        // pressure snapshot into the builder in one call.
        HostMetadata.apply(builder, AgentKind.AGENT_KIND_MINECRAFT_PROXY, capabilities, jvmMemoryPressureSnapshot())
        // Runs after HostMetadata.apply and just before build, so the base class's agent metadata
        // is the last thing written into the message.
        applyAgentMetadata(builder)
        return builder.build()
    }
}
