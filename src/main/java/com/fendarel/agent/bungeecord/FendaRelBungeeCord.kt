/*
 * Runs a FendaRel agent inside a BungeeCord proxy. onEnable wires logging, registers the fendarel
 * commands, loads config.yml and starts an update checker. When an agent key is set, it then calls
 * initialize, which opens local stores and builds the connection manager, the RPC dispatcher and
 * the handlers registered on it. Nearly every step goes through runStartupStep,
 * createStartupComponent or registerCoreComponent, which log a failure and return null or false so
 * the proxy keeps running with fewer features. The nullable fields hold the live components;
 * shutdownConnection and closeStores clear and tear them down, and reload and install run that
 * teardown before calling initialize again.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.agent.bungeecord.handler.AudienceAnalyticsCollector
import com.fendarel.agent.bungeecord.handler.ConsoleHandler
import com.fendarel.agent.bungeecord.handler.EventFeedHandler
import com.fendarel.agent.bungeecord.handler.PlayerHandler
import com.fendarel.agent.bungeecord.handler.ServerInfoHandler
import com.fendarel.agent.bungeecord.log.BungeeConsoleLogCollectors
import com.fendarel.agent.proto.Capability
import com.fendarel.agent.proto.OAuthLoginChallengeCompleteResponse
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.shadow.configlib.YamlConfigurations
import com.fendarel.agent.shadow.incendo.cloud.SenderMapper
import com.fendarel.agent.shadow.incendo.cloud.bungee.BungeeCommandManager
import com.fendarel.agent.shadow.incendo.cloud.execution.ExecutionCoordinator
import com.fendarel.agent.shadow.incendo.cloud.parser.standard.StringParser
import com.fendarel.agent.shared.BuildInfo
import com.fendarel.agent.shared.FendaRelConfig
import com.fendarel.agent.shared.analytics.IpGeoLookupService
import com.fendarel.agent.shared.automation.AutomationService
import com.fendarel.agent.shared.connection.ConnectionAuthorizers
import com.fendarel.agent.shared.connection.ConnectionManager
import com.fendarel.agent.shared.handler.AudienceAnalyticsHandler
import com.fendarel.agent.shared.handler.AutomationHandler
import com.fendarel.agent.shared.handler.DatabaseHandler
import com.fendarel.agent.shared.handler.FileHandler
import com.fendarel.agent.shared.handler.FileTransferHandler
import com.fendarel.agent.shared.handler.LuckPermsBridge
import com.fendarel.agent.shared.handler.LuckPermsResolver
import com.fendarel.agent.shared.handler.PluginLinkHandler
import com.fendarel.agent.shared.handler.UpdaterHandler
import com.fendarel.agent.shared.host.HostContainerHandler
import com.fendarel.agent.shared.host.HostJvmDiagnosticsHandler
import com.fendarel.agent.shared.host.HostProcessHandler
import com.fendarel.agent.shared.host.HostRuntimeDetailsHandler
import com.fendarel.agent.shared.host.HostServiceHandler
import com.fendarel.agent.shared.host.HostTerminalHandler
import com.fendarel.agent.shared.host.HostUserHandler
import com.fendarel.agent.shared.host.PublicIpDiscoveryService
import com.fendarel.agent.shared.log.ConsoleLogHandle
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.CompositeServerService
import com.fendarel.agent.shared.store.AgentPaths
import com.fendarel.agent.shared.store.AgentStateStore
import com.fendarel.agent.shared.store.AgentTelemetryStore
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import com.fendarel.agent.shared.store.ChunkedConsoleLogStore
import com.fendarel.agent.shared.store.ConsoleLogStore
import com.fendarel.agent.shared.update.UpdateChecker
import com.fendarel.agent.shared.util.FendaRelShutdowns
import com.fendarel.agent.shared.util.RuntimePaths
import com.fendarel.agent.shared.util.SerialTaskQueue
import com.fendarel.agent.shared.util.StartupTiming

import io.github.oshai.kotlinlogging.KotlinLogging

import java.io.File
import java.io.IOException
import java.io.UncheckedIOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import net.md_5.bungee.api.ChatColor
import net.md_5.bungee.api.CommandSender
import net.md_5.bungee.api.chat.TextComponent
import net.md_5.bungee.api.connection.ProxiedPlayer
import net.md_5.bungee.api.event.PostLoginEvent
import net.md_5.bungee.api.plugin.Listener
import net.md_5.bungee.api.plugin.Plugin
import net.md_5.bungee.event.EventHandler

/**
 * BungeeCord drives this class through onEnable and onDisable. All mutable state lives on the
 * instance, except the companion's shared log collector and logger.
 */
class FendaRelBungeeCord : Plugin() {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others. The scope is cancelled
     * first in onDisable, and a cancelled scope starts no new work from later launches.
     */
    private val pluginScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set in onEnable to dataFolder/config.yml. loadConfig, saveConfig and initialize throw
     * IllegalStateException through checkNotNull if it is still null.
     */
    private var configPath: Path? = null
    private var updateNotificationListener: Listener? = null
    /**
     * This and the component fields below are null until initialize builds them, and go back to
     * null in shutdownConnection. Readers such as the disconnect listener and
     * handlePlayerOAuthLogin copy or null-check them first.
     */
    private var connectionManager: ConnectionManager? = null
    private var dispatcher: RpcServiceDispatcher? = null
    private var streamManager: RpcStreamManager? = null
    private var playerHandler: PlayerHandler? = null
    private var fileHandler: FileHandler? = null
    private var fileTransferHandler: FileTransferHandler? = null
    private var automationService: AutomationService? = null
    private var hostTerminalHandler: HostTerminalHandler? = null
    private var hostContainerHandler: HostContainerHandler? = null
    private var eventFeedHandler: EventFeedHandler? = null
    private var audienceAnalyticsCollector: AudienceAnalyticsCollector? = null
    private var serverInfoHandler: ServerInfoHandler? = null
    private var hostJvmDiagnosticsHandler: HostJvmDiagnosticsHandler? = null
    private var luckPermsHandler: LuckPermsResolver? = null
    /**
     * Replaced on every restartUpdateChecker call. The update command, the join listener and
     * initialize read it at call time, so they always see the latest checker or null.
     */
    private var updateChecker: UpdateChecker? = null
    /**
     * Created once in onEnable and closed only in onDisable. Reload and install keep it, so queued
     * join notices survive them.
     */
    private var updateNotificationQueue: SerialTaskQueue? = null
    /**
     * The store fields are set only by initialize and released by closeStores, which nulls each
     * one before closing it.
     */
    private var stateStore: AgentStateStore? = null
    private var telemetryStore: AgentTelemetryStore? = null
    private var consoleStore: ConsoleLogStore? = null
    private var audienceAnalyticsStore: AudienceAnalyticsStore? = null
    private var ipGeoLookupService: IpGeoLookupService? = null
    private var publicIpDiscoveryService: PublicIpDiscoveryService? = null

    /**
     * Each step is wrapped so that a failure is logged and the next step still runs. The update
     * checker starts before the agent key is checked, so update checks work on an unconfigured or
     * degraded proxy. The join listener is registered last, whatever initialize returned.
     */
    override fun onEnable() {
        this.configPath = dataFolder.toPath().resolve("config.yml")
        // Attaches both the plugin's own logger and the proxy logger to the shared collector
        // before any other startup step runs.
        runStartupStep("Bungee logger wiring") {
            BungeeConsoleLogCollectors.attachLogger(logCollector, logger)
            BungeeConsoleLogCollectors.attachLogger(logCollector, proxy.logger)
        }
        runStartupStep("plugin data directory setup", this::createPluginDataDirectory)
        runStartupStep("command registration", this::registerCommands)
        updateNotificationQueue = createStartupComponent("update notification queue") {
            SerialTaskQueue(
                "fendarel-bungeecord-update-notices",
                SLF4J_LOGGER,
                "Failed to queue Bungee update notification"
            )
        }

        // Loaded even if the data directory step failed. A read or parse failure yields a default
        // config instead of an exception.
        val config = loadConfig()
        restartUpdateChecker(config)
        // An empty key skips initialize entirely, so only the commands, the update checker and the
        // join listener are active.
        if (config.agentKey.isEmpty()) {
            SLF4J_LOGGER.warn {
                "FendaRel agent not configured. Run 'fendarel install <agentKey>' or edit config.yml"
            }
        } else if (!initialize(config)) {
            SLF4J_LOGGER.warn {
                "FendaRel proxy loaded in degraded mode. Update checks and working commands remain available."
            }
        }
        runStartupStep("update notification listener registration", this::registerUpdateNotificationListener)
    }

    /**
     * Teardown order: cancel pending login coroutines, stop the update checker, close the console
     * session, tear down RPC and handlers, then the stores, then the notice queue and listener,
     * and detach the log collector last. The queue and listener fields are nulled before their
     * close steps, so each is closed at most once.
     */
    override fun onDisable() {
        pluginScope.cancel()
        shutdownUpdateChecker()
        runShutdownStep("console session shutdown") {
            logCollector.closeConsoleSession(true)
        }
        shutdownConnection()
        closeStores()
        updateNotificationQueue?.let { queue ->
            updateNotificationQueue = null
            runShutdownStep("update notification queue shutdown", queue::close)
        }
        updateNotificationListener?.let { listener ->
            updateNotificationListener = null
            runShutdownStep("update notification listener unregister") {
                proxy.pluginManager.unregisterListener(listener)
            }
        }
        runShutdownStep("log collector detach", logCollector::close)
        SLF4J_LOGGER.info { "FendaRel agent disabled." }
    }

    private fun registerCommands() {
        // If the manager can't be built, no fendarel commands are registered at all. Each command
        // below gets its own step, so one failed registration leaves the others in place.
        val manager = createStartupComponent("Bungee command manager") {
            BungeeCommandManager(
                this,
                ExecutionCoordinator.simpleCoordinator(),
                SenderMapper.identity()
            )
        } ?: return
        // Every subcommand below hangs off this one root literal. For example, "fendarel install
        // abc123" matches the install branch with agentKey = abc123.
        val base = manager.commandBuilder("fendarel")

        runStartupStep("reload command registration") {
            manager.command(
                base.literal("reload").handler { ctx ->
                    runCommandAction("reload") {
                        handleReloadCommand(ctx.sender())
                    }
                }
            )
        }
        runStartupStep("install command registration") {
            manager.command(
                base.literal("install")
                    .required("agentKey", StringParser.stringParser())
                    .handler { ctx ->
                        runCommandAction("install") {
                            handleInstallCommand(
                                ctx.sender(),
                                ctx.get("agentKey")
                            )
                        }
                    }
            )
        }
        runStartupStep("update command registration") {
            manager.command(
                base.literal("update").handler { ctx ->
                    runCommandAction("update") {
                        handleUpdateCommand(ctx.sender())
                    }
                }
            )
        }
        // Unlike the other three, the login handler isn't wrapped in runCommandAction. Its work
        // runs in a coroutine that catches its own errors, and it checks for a player sender
        // rather than the console.
        runStartupStep("player oauth login command registration") {
            manager.command(
                base.literal("login")
                    .required("challengeCode", StringParser.stringParser())
                    .handler { ctx ->
                        handlePlayerOAuthLogin(
                            ctx.sender(),
                            ctx.get("challengeCode")
                        )
                    }
            )
        }
    }

    /**
     * Tears everything down before rereading config.yml. A missing key therefore leaves the agent
     * fully stopped rather than running on the old settings. The update checker is restarted from
     * the fresh config either way.
     */
    private fun handleReloadCommand(sender: CommandSender) {
        if (!requireConsoleSender(sender)) {
            return
        }

        shutdownConnection()
        closeStores()
        val config = loadConfig()
        restartUpdateChecker(config)
        if (config.agentKey.isEmpty()) {
            SLF4J_LOGGER.warn { "Config is missing the agent key (agentKey)." }
            return
        }
        if (initialize(config)) {
            SLF4J_LOGGER.info { "FendaRel agent reloaded." }
        } else {
            SLF4J_LOGGER.warn {
                "FendaRel agent reload completed in degraded mode. Check earlier errors for the failed components."
            }
        }
    }

    /**
     * Reads the current config, overwrites only the agent key and writes it back before
     * restarting. saveConfig only logs a failed save, so initialize still runs with the new key in
     * memory even when the file was not updated.
     */
    private fun handleInstallCommand(sender: CommandSender, agentKey: String) {
        if (!requireConsoleSender(sender)) {
            return
        }

        val config = loadConfig()
        config.setAgentKey(agentKey)
        saveConfig(config)

        shutdownConnection()
        closeStores()
        restartUpdateChecker(config)
        if (initialize(config)) {
            SLF4J_LOGGER.info { "FendaRel agent installed and connected." }
        } else {
            SLF4J_LOGGER.warn {
                "FendaRel agent installation completed in degraded mode. Check earlier errors for the failed components."
            }
        }
    }

    /**
     * A false result from scheduleImmediateCheck covers both a check that is already queued and a
     * checker that can't take one, which is why the final message names both.
     */
    private fun handleUpdateCommand(sender: CommandSender) {
        if (!requireConsoleSender(sender)) {
            return
        }
        val checker = updateChecker
        if (checker == null) {
            SLF4J_LOGGER.warn { "Update checker is not available." }
            return
        }
        if (checker.scheduleImmediateCheck()) {
            SLF4J_LOGGER.info { "Queued an immediate FendaRel update check." }
            return
        }
        SLF4J_LOGGER.info { "An FendaRel update check is already queued or unavailable." }
    }

    /**
     * Compares the sender with the proxy's console sender. Any other sender gets a red error and
     * false, which each console-only command turns into an early return.
     */
    private fun requireConsoleSender(sender: CommandSender): Boolean {
        if (sender == proxy.console) {
            return true
        }
        sender.sendMessage(
            TextComponent(
                "${ChatColor.RED}This command can only be run from the proxy console."
            )
        )
        return false
    }

    /**
     * A null code still becomes an empty string. For example, " ab12cd " is trimmed and
     * upper-cased to "AB12CD" before it is sent.
     */
    private fun handlePlayerOAuthLogin(sender: CommandSender, challengeCode: String?) {
        val player = sender as? ProxiedPlayer
        if (player == null) {
            sender.sendMessage(
                TextComponent(
                    "${ChatColor.RED}This command can only be run in-game."
                )
            )
            return
        }

        // Captured before launching, so a reload during the request still completes against the
        // manager that was live when the command ran.
        val activeConnectionManager = connectionManager
        if (activeConnectionManager == null) {
            player.sendMessage(
                TextComponent(
                    "${ChatColor.RED}[FendaRel] Login verification is unavailable right now."
                )
            )
            return
        }

        val normalizedCode = challengeCode.orEmpty().trim().uppercase()
        // Runs off the command thread on pluginScope. Errors from the call or from the reply are
        // logged, and the player gets a generic failure message.
        pluginScope.launch {
            try {
                // A player without a socket address is sent with an empty address string.
                val result = activeConnectionManager.completeOAuthLoginChallenge(
                    challengeCode = normalizedCode,
                    playerUuid = player.uniqueId.toString(),
                    playerName = player.name,
                    playerAddress = player.address?.hostString.orEmpty()
                )
                sendLoginResultMessage(player, result)
            } catch (ex: Throwable) {
                SLF4J_LOGGER.warn(ex) {
                    "Failed to complete player OAuth login challenge"
                }
                player.sendMessage(
                    TextComponent(
                        "${ChatColor.RED}[FendaRel] Failed to verify that login challenge."
                    )
                )
            }
        }
    }

    /**
     * Picks the chat colour and text from the response's status. For example, status OK with a
     * blank message shows green "[FendaRel] Login complete.", while any other status with message
     * "expired" shows red "[FendaRel] expired". A null response or null result gives the fixed
     * failure text.
     */
    fun sendLoginResultMessage(
        player: ProxiedPlayer,
        result: OAuthLoginChallengeCompleteResponse?
    ) {
        val status = result?.result
        if (status == null) {
            player.sendMessage(
                TextComponent(
                    "${ChatColor.RED}[FendaRel] Login verification failed."
                )
            )
            return
        }

        val success = status.status == OperationStatus.OPERATION_STATUS_OK
        val color = if (success) ChatColor.GREEN else ChatColor.RED
        val message = status.message.ifBlank {
            if (success) "Login complete." else "Login failed."
        }
        player.sendMessage(
            TextComponent(
                "${color}[FendaRel] $message"
            )
        )
    }

    /**
     * Falls back to a default FendaRelConfig when loading config.yml throws, so callers always get
     * a config object. The migration save happens before applyRuntimeOverrides runs, so that write
     * holds the file values plus the migration, not the overrides.
     */
    private fun loadConfig(): FendaRelConfig {
        val activeConfigPath = checkNotNull(configPath) { "configPath is not initialized" }
        val config = createStartupComponentOrDefault("configuration load", {
            YamlConfigurations.update(
                activeConfigPath,
                FendaRelConfig::class.java
            )
        }, FendaRelConfig())
        if (config.migrateLegacySignalingUrl()) {
            saveConfig(config)
        }
        config.applyRuntimeOverrides()
        return config
    }

    /**
     * Failures are logged through runStartupStep and not rethrown, so callers carry on with the
     * in-memory config.
     */
    private fun saveConfig(config: FendaRelConfig) {
        val activeConfigPath = checkNotNull(configPath) { "configPath is not initialized" }
        runStartupStep("configuration save") {
            YamlConfigurations.save(
                activeConfigPath,
                FendaRelConfig::class.java,
                config
            )
        }
    }

    /**
     * createDirectories succeeds when the folder already exists. An IOException is rethrown
     * unchecked for runStartupStep to log.
     */
    private fun createPluginDataDirectory() {
        try {
            Files.createDirectories(dataFolder.toPath())
        } catch (ex: IOException) {
            throw UncheckedIOException(ex)
        }
    }

    /**
     * The anonymous Listener exists only to receive PostLoginEvent. It is kept in
     * updateNotificationListener so onDisable can unregister it.
     */
    private fun registerUpdateNotificationListener() {
        val listener: Listener = object : Listener {
            @EventHandler
            fun onJoin(event: PostLoginEvent) {
                // Everything is caught here, so this handler never throws into the proxy's event
                // dispatch.
                try {
                    // Queue and checker are read at each join, so the checker built by the latest
                    // reload or install is the one asked.
                    val queue = updateNotificationQueue ?: return
                    val checker = updateChecker ?: return
                    val player = event.player
                    // Only holders of fendarel.admin are told. Nothing is sent while no update
                    // has been downloaded.
                    if (!player.hasPermission("fendarel.admin")) {
                        return
                    }
                    val pending = checker.downloadedVersion ?: return
                    // The serial queue runs the submitted notices one after another, and each one
                    // then moves to the proxy scheduler.
                    queue.submit { scheduleUpdateNotification(player.uniqueId, pending) }
                } catch (ex: Throwable) {
                    SLF4J_LOGGER.warn(ex) {
                        "Failed to notify player about downloaded FendaRel update"
                    }
                }
            }
        }
        updateNotificationListener = listener
        proxy.pluginManager.registerListener(this, listener)
    }

    /**
     * Looks the player up again by UUID inside the async task, so a player who disconnected in
     * between is skipped. For example, pendingVersion "2.0.1" gives gold "[FendaRel] " followed by
     * yellow "v2.0.1 has been downloaded. Restart the proxy to apply the update."
     */
    private fun scheduleUpdateNotification(playerUuid: UUID?, pendingVersion: String?) {
        if (playerUuid == null || pendingVersion.isNullOrBlank()) {
            return
        }
        proxy.scheduler.runAsync(this) {
            val player = proxy.getPlayer(playerUuid) ?: return@runAsync
            val prefix = TextComponent("[FendaRel] ").apply { color = ChatColor.GOLD }
            val body = TextComponent("v$pendingVersion has been downloaded. Restart the proxy to apply the update.")
                .apply { color = ChatColor.YELLOW }
            player.sendMessage(TextComponent(prefix, body))
        }
    }

    /**
     * Closes any existing checker first, so only one runs. Auto-update selects start(); otherwise
     * startVersionCheckOnly() is used. If construction or start throws, updateChecker stays null,
     * and the update command, join notices and updater RPC handler are all skipped.
     */
    private fun restartUpdateChecker(config: FendaRelConfig) {
        shutdownUpdateChecker()
        updateChecker = createStartupComponent("update checker") {
            UpdateChecker(
                SLF4J_LOGGER,
                updateStrategyFor(file, this)
            ).also { checker ->
                if (config.isAutoUpdate) {
                    checker.start()
                } else {
                    checker.startVersionCheckOnly()
                }
            }
        }
    }

    /**
     * Nulls the field before closing, so a failing close never leaves the old checker reachable.
     */
    private fun shutdownUpdateChecker() {
        val checker = updateChecker ?: return
        updateChecker = null
        runShutdownStep("update checker shutdown", checker::close)
    }

    /**
     * Returns true once the connection manager has been asked to start, even if optional stores or
     * handlers failed. Returns false when the connection manager, stream manager or dispatcher
     * can't be built, or when something throws outside the wrapping helpers; in that last case the
     * catch tears down everything built so far.
     */
    private fun initialize(config: FendaRelConfig): Boolean {
        val startupStartedAt = System.nanoTime()
        // Stores left from an earlier run are closed first, so every store field is empty before
        // being reopened.
        closeStores()
        try {
            val activeConfigPath = checkNotNull(configPath) { "configPath is not initialized" }
            stateStore = createStartupComponent("local state DB") {
                AgentStateStore.open(AgentPaths.resolveStateDbPath(activeConfigPath)).also { store ->
                    SLF4J_LOGGER.info { "Opened local state DB at ${store.dbPath()}" }
                }
            }
            telemetryStore = createStartupComponent("local telemetry DB") {
                AgentTelemetryStore.open(AgentPaths.resolveTelemetryDbPath(activeConfigPath)).also { store ->
                    SLF4J_LOGGER.info { "Opened local telemetry DB at ${store.dbPath()}" }
                }
            }
            // Discovery is built on the telemetry store, so it only starts when that store opened.
            telemetryStore?.let { store ->
                publicIpDiscoveryService = createStartupComponent("public IP discovery service") {
                    PublicIpDiscoveryService(store).apply { start() }
                }
            }
            consoleStore = createStartupComponent("console log store") {
                ChunkedConsoleLogStore.open(
                    AgentPaths.resolveConsoleDbPath(activeConfigPath),
                    AgentPaths.resolveConsoleChunksPath(activeConfigPath)
                )
            }
            // Receives consoleStore as set just above, which may be null if the console store
            // failed to open.
            audienceAnalyticsStore = createStartupComponent("local audience analytics DB") {
                AudienceAnalyticsStore.open(AgentPaths.resolveTelemetryDbPath(activeConfigPath)).also { store ->
                    store.setDebugInformation(config.isDebugInformation)
                    store.setConsoleLogStore(consoleStore)
                }
            }
            val activeConsoleStore = consoleStore
            if (activeConsoleStore != null) {
                runStartupStep("console log attachment") {
                    logCollector.attachConsoleStore(
                        activeConsoleStore,
                        "bungeecord",
                        "bungeecord",
                        proxy.version
                    )
                }
            } else {
                SLF4J_LOGGER.warn {
                    "Skipping console log attachment because the console store is unavailable."
                }
            }
            // From here the connection manager is required. Without it, or without the stream
            // manager or dispatcher below, initialize returns false; the latter two cases also
            // call shutdownConnection to drop what was already built.
            val manager = createStartupComponent("connection manager") { ConnectionManager(config) }
                ?: return false
            connectionManager = manager
            val streams = createStartupComponent("RPC stream manager") { RpcStreamManager() }
            if (streams == null) {
                shutdownConnection()
                return false
            }
            streamManager = streams
            val activeDispatcher = createStartupComponent("RPC service dispatcher") {
                RpcServiceDispatcher(streams)
            }
            if (activeDispatcher == null) {
                shutdownConnection()
                return false
            }
            dispatcher = activeDispatcher
            // The dispatcher and stream manager are handed to the manager before any handler
            // registers. The analytics store is passed even when it is null.
            manager.setServiceDispatcher(activeDispatcher)
            manager.setStreamManager(streams)
            val analyticsStore = audienceAnalyticsStore
            manager.setAudienceAnalyticsStore(analyticsStore)
            if (analyticsStore != null) {
                // The empty registrar means the service is only constructed and kept in its field;
                // nothing is registered on the dispatcher for it.
                ipGeoLookupService = registerCoreComponent("IP geo lookup service", {
                    IpGeoLookupService(config, manager, analyticsStore)
                }) { }
            } else {
                SLF4J_LOGGER.warn {
                    "Skipping IP geo lookup service because the audience analytics store is unavailable."
                }
            }

            // A mutable, insertion-ordered set. Each capability is added only after its handler
            // registers successfully, and every addition happens before the set is passed to
            // ServerInfoHandler.
            val extraCapabilities = linkedSetOf<Capability>()

            // The listener reads the handler fields when a session disconnects, not now. Handlers
            // assigned later in this method are therefore covered, and those cleared by
            // shutdownConnection are skipped. runCatching isolates each cleanup, so one failure
            // doesn't stop the others.
            manager.addDisconnectListener { sessionId ->
                fileTransferHandler?.let { handler ->
                    runCatching {
                        handler.onPeerDisconnect(sessionId)
                    }.onFailure { ex ->
                        SLF4J_LOGGER.warn(ex) {
                            "Failed to clean up file transfer subscriptions for $sessionId"
                        }
                    }
                }
                hostTerminalHandler?.let { handler ->
                    runCatching {
                        handler.onPeerDisconnect(sessionId)
                    }.onFailure { ex ->
                        SLF4J_LOGGER.warn(ex) {
                            "Failed to clean up host terminal subscriptions for $sessionId"
                        }
                    }
                }
                hostContainerHandler?.let { handler ->
                    runCatching {
                        handler.onPeerDisconnect(sessionId)
                    }.onFailure { ex ->
                        SLF4J_LOGGER.warn(ex) {
                            "Failed to clean up host container subscriptions for $sessionId"
                        }
                    }
                }
            }
            runStartupStep("log collector stream wiring") {
                logCollector.setStreamManager(streams)
            }

            // Shared by the file and file transfer handlers below.
            val authorizationResolver = ConnectionAuthorizers.forConnectionManager(manager)

            // The console handler also becomes the manager's console command executor. Its success
            // gates the console history capability and the automation service.
            val consoleHandler = registerCoreComponent("console RPC handler", {
                ConsoleHandler(proxy, logCollector, streams)
            }) { handler ->
                activeDispatcher.registerService(handler)
                manager.setConsoleCommandExecutor(ConsoleHandlerExecutor(handler))
            }
            if (consoleHandler != null) {
                extraCapabilities.add(Capability.CAPABILITY_CONSOLE_HISTORY)
            }

            val activeStateStore = stateStore
            if (activeStateStore == null) {
                SLF4J_LOGGER.warn {
                    "Skipping state-backed RPC handlers because the local state DB is unavailable."
                }
            } else {
                // Automation runs console commands through this handler, so without it the service
                // isn't built.
                if (consoleHandler != null) {
                    automationService = registerCoreComponent("automation service", {
                        AutomationService(
                            activeStateStore,
                            AutomationService.AutomationExecutors(
                                AutomationService.Companion::runShellCommand,
                                { command ->
                                    runBlocking {
                                        // runBlocking makes the executor wait on the calling
                                        // thread until the suspending command call returns.
                                        consoleHandler.executeCommand(command)
                                    }
                                }
                            )
                        )
                    }, AutomationService::start)
                    // The automation RPC handler is registered only when the service was built and
                    // started without error.
                    automationService?.let { service ->
                        registerCoreComponent("automation RPC handler", {
                            AutomationHandler(activeStateStore, service)
                        }, activeDispatcher::registerService)
                    }
                } else {
                    SLF4J_LOGGER.warn {
                        "Skipping automation service because the console RPC handler is unavailable."
                    }
                }

                registerCoreComponent(
                    "plugin link RPC handler",
                    { PluginLinkHandler(activeStateStore) },
                    activeDispatcher::registerService
                )
                // Databases are advertised only when this handler registered. serverRoot is
                // resolved from the working directory at this call.
                if (registerCoreComponent("database RPC handler", {
                        DatabaseHandler(activeStateStore, serverRoot)
                    }, activeDispatcher::registerService) != null
                ) {
                    extraCapabilities.add(Capability.CAPABILITY_DATABASES)
                }
            }

            fileHandler = registerCoreComponent("file RPC handler", {
                FileHandler(
                    File("*"),
                    authorizationResolver
                )
            }, activeDispatcher::registerService)
            if (fileHandler != null) {
                extraCapabilities.add(Capability.CAPABILITY_FILE_ACL)
            }

            fileTransferHandler = registerCoreComponent("file transfer RPC handler", {
                FileTransferHandler(
                    File("*"),
                    authorizationResolver
                )
            }, activeDispatcher::registerService)
            // Constructor references serve as factories here. The terminal and container handlers
            // are kept in fields so the disconnect listener and shutdownConnection can reach them;
            // the process, service and user handlers aren't stored.
            hostTerminalHandler = registerCoreComponent("host terminal RPC handler", ::HostTerminalHandler, activeDispatcher::registerService)
            registerCoreComponent("host process RPC handler", ::HostProcessHandler, activeDispatcher::registerService)
            hostContainerHandler = registerCoreComponent("host container RPC handler", { HostContainerHandler(streams) }, activeDispatcher::registerService)
            registerCoreComponent("host service RPC handler", ::HostServiceHandler, activeDispatcher::registerService)
            registerCoreComponent("host user RPC handler", ::HostUserHandler, activeDispatcher::registerService)
            // Player and event feed handlers are both RPC services and proxy listeners, and
            // shutdownConnection undoes both roles.
            playerHandler = registerCoreComponent("player RPC handler", {
                PlayerHandler(proxy, streams)
            }) { handler ->
                activeDispatcher.registerService(handler)
                proxy.pluginManager.registerListener(this, handler)
            }
            // Origin enrichment is set only when the analytics store opened.
            playerHandler?.let { handler ->
                if (analyticsStore != null) {
                    handler.setOriginEnricher(analyticsStore.playerOriginEnricher())
                }
            }
            eventFeedHandler = registerCoreComponent("event feed RPC handler", {
                EventFeedHandler(streams)
            }) { handler ->
                activeDispatcher.registerService(handler)
                proxy.pluginManager.registerListener(this, handler)
            }
            val geoLookupService = ipGeoLookupService
            // The collector needs both storage and geo lookup. It is registered as a listener
            // before seedOnlinePlayers is called.
            if (analyticsStore != null && geoLookupService != null) {
                audienceAnalyticsCollector = registerCoreComponent("audience analytics collector", {
                    AudienceAnalyticsCollector(
                        proxy,
                        analyticsStore,
                        geoLookupService
                    )
                }) { collector ->
                    proxy.pluginManager.registerListener(this, collector)
                    collector.seedOnlinePlayers()
                }
            } else {
                SLF4J_LOGGER.warn {
                    "Skipping audience analytics collector because analytics storage or IP geo lookup is unavailable."
                }
            }
            if (analyticsStore != null) {
                // One successful registration here adds all three audience capabilities together.
                if (registerCoreComponent("audience analytics RPC handler", {
                        AudienceAnalyticsHandler(analyticsStore)
                    }, activeDispatcher::registerService) != null
                ) {
                    extraCapabilities.add(Capability.CAPABILITY_PLAYER_ANALYTICS)
                    extraCapabilities.add(Capability.CAPABILITY_SOURCE_ATTRIBUTION)
                    extraCapabilities.add(Capability.CAPABILITY_AUDIENCE_PII)
                }
            }

            // Cleared before the attempt, so a handler from an earlier run never lingers.
            luckPermsHandler = null
            // Returns true only if LuckPerms is loaded, the bridge reports itself available, and
            // create, register and setLuckPermsResolver don't throw. If one of the later calls
            // throws after the field was set, the else branch clears the field again.
            if (registerOptionalComponent("LuckPerms integration") {
                    if (isPluginLoaded("LuckPerms") && LuckPermsBridge.isAvailable()) {
                        LuckPermsBridge.create(streams).also { handler ->
                            luckPermsHandler = handler
                            LuckPermsBridge.register(handler, activeDispatcher)
                            manager.setLuckPermsResolver(handler)
                        }
                        true
                    } else {
                        false
                    }
                }) {
                extraCapabilities.add(Capability.CAPABILITY_LUCKPERMS_PERMISSIONS)
                SLF4J_LOGGER.info { "LuckPerms integration enabled." }
            } else {
                luckPermsHandler = null
            }

            // Server info needs telemetry. The JVM diagnostics handler is created and stored
            // first, even if the server info handler then fails, so shutdownConnection still shuts
            // it down.
            val activeTelemetryStore = telemetryStore
            if (activeTelemetryStore != null) {
                val diagnostics = HostJvmDiagnosticsHandler()
                hostJvmDiagnosticsHandler = diagnostics
                serverInfoHandler = registerCoreComponent("server info RPC handler", {
                    ServerInfoHandler(
                        proxy,
                        activeTelemetryStore,
                        publicIpDiscoveryService,
                        extraCapabilities
                    )
                }) { handler ->
                    updateChecker?.let { checker ->
                        handler.setUpdaterStatusSupplier { checker.stateBus().toProto() }
                    }
                    // The same diagnostics instance supplies memory pressure to the server info
                    // handler and is served inside the composite service.
                    handler.setJvmMemoryPressureSnapshotSupplier(diagnostics::memoryPressureSnapshot)
                    activeDispatcher.registerService(
                        CompositeServerService(
                            handler,
                            HostRuntimeDetailsHandler(),
                            diagnostics
                        )
                    )
                    // The manager gets a snapshot supplier to use on reconnect. The stats sampler
                    // starts last, only after registration succeeded.
                    manager.setServerInfoSupplier(handler::snapshotForReconnect)
                    handler.startStatsSampler()
                }
            } else {
                SLF4J_LOGGER.warn {
                    "Skipping server info RPC handler because the telemetry store is unavailable."
                }
            }
            // updateChecker was built by restartUpdateChecker before initialize ran. stateStore is
            // passed as is and may be null.
            updateChecker?.let { checker ->
                registerCoreComponent("updater RPC handler", {
                    UpdaterHandler(checker, stateStore)
                }, activeDispatcher::registerService)
            }
            // A failed start is only logged, so initialize still reports success.
            runStartupStep("connection manager startup") {
                manager.start()
            }
            SLF4J_LOGGER.info {
                "FendaRel agent enabled (v${BuildInfo.VERSION}, commit ${BuildInfo.shortCommit()}) in ${StartupTiming.formatSince(startupStartedAt)}."
            }
            return true
        } catch (ex: Throwable) {
            SLF4J_LOGGER.error(ex) {
                "Failed to initialize FendaRel agent. The proxy will remain loaded in degraded mode."
            }
            shutdownConnection()
            closeStores()
            return false
        }
    }

    /**
     * Takes every component out of its field before any shutdown step runs, so the fields are null
     * whatever the steps do. Absent components contribute null instead of a step. The connection
     * manager comes first, and the dispatcher, stream manager and JVM diagnostics come near the
     * end, after the handlers built on them. The log-collector detach step is always included.
     * Stores are left to closeStores.
     */
    private fun shutdownConnection() {
        val manager = connectionManager
        connectionManager = null
        val fileService = fileHandler
        fileHandler = null
        val transferHandler = fileTransferHandler
        fileTransferHandler = null
        val terminalHandler = hostTerminalHandler
        hostTerminalHandler = null
        val containerHandler = hostContainerHandler
        hostContainerHandler = null
        val automation = automationService
        automationService = null
        val players = playerHandler
        playerHandler = null
        val feeds = eventFeedHandler
        eventFeedHandler = null
        val analyticsCollector = audienceAnalyticsCollector
        audienceAnalyticsCollector = null
        val serverInfo = serverInfoHandler
        serverInfoHandler = null
        val geoLookupService = ipGeoLookupService
        ipGeoLookupService = null
        val permissionsHandler = luckPermsHandler
        luckPermsHandler = null
        // Unhooked directly, outside the step list, before the LuckPerms shutdown step runs.
        manager?.setLuckPermsResolver(null)
        val activeDispatcher = dispatcher
        dispatcher = null
        val rpcStreams = streamManager
        streamManager = null
        val jvmDiagnostics = hostJvmDiagnosticsHandler
        hostJvmDiagnosticsHandler = null
        FendaRelShutdowns.runSteps(
            SLF4J_LOGGER,
            manager?.let { FendaRelShutdowns.step("connection manager shutdown", manager::shutdown) },
            fileService?.let { FendaRelShutdowns.step("file handler shutdown", it::shutdown) },
            transferHandler?.let { FendaRelShutdowns.step("file transfer handler shutdown", it::shutdown) },
            terminalHandler?.let { FendaRelShutdowns.step("host terminal handler shutdown", it::shutdown) },
            containerHandler?.let { FendaRelShutdowns.step("host container handler shutdown", it::shutdown) },
            automation?.let { FendaRelShutdowns.step("automation service shutdown", it::shutdown) },
            players?.let { FendaRelShutdowns.step("player handler shutdown", it::shutdown) },
            players?.let { FendaRelShutdowns.step("player handler listener unregister") { proxy.pluginManager.unregisterListener(it) } },
            feeds?.let { FendaRelShutdowns.step("event feed handler shutdown", it::shutdown) },
            feeds?.let { FendaRelShutdowns.step("event feed handler listener unregister") { proxy.pluginManager.unregisterListener(it) } },
            analyticsCollector?.let { FendaRelShutdowns.step("audience analytics collector shutdown", it::shutdown) },
            serverInfo?.let { FendaRelShutdowns.step("server stats sampler shutdown", it::stopStatsSampler) },
            analyticsCollector?.let { FendaRelShutdowns.step("audience analytics collector listener unregister") { proxy.pluginManager.unregisterListener(it) } },
            geoLookupService?.let { FendaRelShutdowns.step("IP geo lookup service shutdown", it::shutdown) },
            permissionsHandler?.let { FendaRelShutdowns.step("LuckPerms integration shutdown") { LuckPermsBridge.shutdown(it) } },
            activeDispatcher?.let { FendaRelShutdowns.step("RPC service dispatcher shutdown", it::shutdown) },
            rpcStreams?.let { FendaRelShutdowns.step("stream manager shutdown", it::shutdown) },
            jvmDiagnostics?.let { FendaRelShutdowns.step("JVM diagnostics handler shutdown", it::shutdown) },
            FendaRelShutdowns.step("log collector stream detach") { logCollector.setStreamManager(null) }
        )
    }

    /**
     * Closes in reverse dependency order: public IP discovery before the telemetry store it was
     * built on, the analytics store before the console store it was given, and the console session
     * and collector attachment before the console store itself. Each field is nulled before its
     * close, and a failing close is logged without stopping the rest.
     */
    private fun closeStores() {
        publicIpDiscoveryService?.let { service ->
            publicIpDiscoveryService = null
            runShutdownStep("public IP discovery service shutdown", service::close)
        }
        audienceAnalyticsStore?.let { store ->
            audienceAnalyticsStore = null
            runCatching { store.close() }
                .onFailure { ex ->
                    SLF4J_LOGGER.warn(ex) { "Failed to close local audience analytics DB" }
                }
        }
        consoleStore?.let { store ->
            consoleStore = null
            logCollector.closeConsoleSession(true)
            // The four nulls detach the store from the shared collector before the store is
            // closed.
            logCollector.attachConsoleStore(null, null, null, null)
            runCatching { store.close() }
                .onFailure { ex ->
                    SLF4J_LOGGER.warn(ex) { "Failed to close console log store" }
                }
        }
        telemetryStore?.let { store ->
            telemetryStore = null
            runCatching { store.close() }
                .onFailure { ex ->
                    SLF4J_LOGGER.warn(ex) { "Failed to close local telemetry DB" }
                }
        }
        stateStore?.let { store ->
            stateStore = null
            runCatching { store.close() }
                .onFailure { ex ->
                    SLF4J_LOGGER.warn(ex) { "Failed to close local state DB" }
                }
        }
    }

    /**
     * A getter, so the working directory is resolved again each time it is read.
     */
    private val serverRoot: File
        get() = RuntimePaths.resolveWorkingDirectory()

    /**
     * Any exception from the plugin manager counts as not loaded, and that integration is skipped.
     */
    private fun isPluginLoaded(pluginName: String): Boolean {
        return runCatching {
            proxy.pluginManager.getPlugin(pluginName) != null
        }.onFailure { ex ->
            SLF4J_LOGGER.warn(ex) {
                "Failed to check whether $pluginName is loaded. Continuing without that integration."
            }
        }.getOrDefault(false)
    }

    /**
     * These fun interfaces let the helpers below accept lambdas and method or constructor
     * references, such as this::registerCommands or ::HostTerminalHandler.
     */
    internal fun interface ThrowingRunnable {
        fun run()
    }

    internal fun interface ThrowingSupplier<T> {
        fun get(): T
    }

    internal fun interface ThrowingConsumer<T> {
        fun accept(value: T)
    }

    private fun interface ThrowingBooleanSupplier {
        fun getAsBoolean(): Boolean
    }

    /**
     * Catches everything thrown by a console command body, logs it at error, and returns normally
     * to the command framework.
     */
    private fun runCommandAction(commandName: String, action: ThrowingRunnable) {
        try {
            action.run()
        } catch (ex: Throwable) {
            SLF4J_LOGGER.error(ex) {
                "FendaRel $commandName command failed. The proxy will remain loaded in degraded mode."
            }
        }
    }

    /**
     * Runs factory, then registrar. If either throws, the error is logged and null is returned,
     * and callers store that null so the component counts as absent. A component whose registrar
     * threw is not returned.
     */
    private fun <T> registerCoreComponent(
        componentName: String,
        factory: ThrowingSupplier<T>,
        registrar: ThrowingConsumer<T>,
    ): T? {
        return try {
            val component = factory.get()
            registrar.accept(component)
            component
        } catch (ex: Throwable) {
            SLF4J_LOGGER.error(ex) {
                "Failed to register $componentName. Continuing without it."
            }
            null
        }
    }

    /**
     * Wraps a yes/no enable attempt. It returns false both when the component declines and when it
     * throws; a throw is also logged at warn.
     */
    private fun registerOptionalComponent(
        componentName: String,
        registrar: ThrowingBooleanSupplier,
    ): Boolean {
        return runCatching { registrar.getAsBoolean() }
            .onFailure { ex ->
                SLF4J_LOGGER.warn(ex) {
                    "Failed to enable $componentName. Continuing without it."
                }
            }
            .getOrDefault(false)
    }

    /**
     * Logs any failure at error and returns normally, so startup, config saving and command
     * registration keep going.
     */
    private fun runStartupStep(stepName: String, action: ThrowingRunnable) {
        try {
            action.run()
        } catch (ex: Throwable) {
            SLF4J_LOGGER.error(ex) {
                "Failed to start $stepName. FendaRel will keep running in degraded mode."
            }
        }
    }

    /**
     * Uses the same shared shutdown helper as shutdownConnection's step list, for onDisable and
     * closeStores steps.
     */
    private fun runShutdownStep(stepName: String, action: ThrowingRunnable) {
        FendaRelShutdowns.runStep(SLF4J_LOGGER, stepName, action::run)
    }

    /**
     * fallback comes before factory so call sites can pass the factory as a trailing lambda. With
     * the default null fallback, a failure yields null.
     */
    private fun <T> createStartupComponent(
        componentName: String,
        fallback: T? = null,
        factory: ThrowingSupplier<T>,
    ): T? {
        return try {
            factory.get()
        } catch (ex: Throwable) {
            SLF4J_LOGGER.error(ex) {
                "Failed to start $componentName. FendaRel will keep running in degraded mode."
            }
            fallback
        }
    }

    /**
     * T and fallback are both non-null, so the elvis only narrows the result type. On failure, the
     * fallback is returned.
     */
    private fun <T : Any> createStartupComponentOrDefault(
        componentName: String,
        factory: ThrowingSupplier<T>,
        fallback: T,
    ): T = createStartupComponent(componentName, fallback, factory) ?: fallback

    /**
     * Holds state shared by every instance of this class: the global log collector and the logger.
     */
    private companion object {
        @JvmStatic
        private val logCollector: ConsoleLogHandle = BungeeConsoleLogCollectors.global()

        /**
         * Companion initializers run in declaration order. This attach therefore happens after
         * logCollector is set but before SLF4J_LOGGER exists, which is why failures are printed to
         * System.err.
         */
        init {
            attachGlobalLogCollector("proxy")
        }

        @JvmStatic
        private fun attachGlobalLogCollector(owner: String) {
            try {
                logCollector.attach()
            } catch (ex: Throwable) {
                System.err.println(
                    "[FendaRel] Failed to attach $owner log collector: ${ex.message}"
                )
                ex.printStackTrace(System.err)
            }
        }
        @JvmStatic
        private val SLF4J_LOGGER = KotlinLogging.logger {}
    }
}
