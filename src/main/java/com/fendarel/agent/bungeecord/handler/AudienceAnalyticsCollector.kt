/*
 * Records audience analytics from proxy events: logins, denied logins, joins, disconnects, chat
 * and commands, and backend server connections. Connection data from an allowed LoginEvent is
 * parked per player UUID until PostLoginEvent, where it fills any blank or missing values on the
 * live connection before a session is begun. All store calls are wrapped as lambdas and submitted
 * to one SerialSqlWriteQueue, after every event value has been read on the calling thread.
 * seedOnlinePlayers opens sessions for players already online, and shutdown clears the parked data
 * and closes the queue.
 */
package com.fendarel.agent.bungeecord.handler

import com.fendarel.agent.shared.analytics.IpGeoLookupService
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import com.fendarel.agent.shared.util.SerialSqlWriteQueue

import io.github.oshai.kotlinlogging.KotlinLogging

import java.net.InetSocketAddress
import java.net.SocketAddress
import java.util.concurrent.ConcurrentHashMap

import net.md_5.bungee.api.ProxyServer
import net.md_5.bungee.api.connection.PendingConnection
import net.md_5.bungee.api.connection.ProxiedPlayer
import net.md_5.bungee.api.event.ChatEvent
import net.md_5.bungee.api.event.LoginEvent
import net.md_5.bungee.api.event.PlayerDisconnectEvent
import net.md_5.bungee.api.event.PostLoginEvent
import net.md_5.bungee.api.event.ServerConnectedEvent
import net.md_5.bungee.api.plugin.Listener
import net.md_5.bungee.event.EventHandler
import net.md_5.bungee.event.EventPriority

/**
 * Tracks player connects, disconnects, denied logins, server switches and chat/command activity
 * on the Bungee proxy for audience analytics.
 */
class AudienceAnalyticsCollector(
    private val proxy: ProxyServer,
    private val analyticsStore: AudienceAnalyticsStore,
    private val ipGeoLookupService: IpGeoLookupService,
) : Listener {

    companion object {
        private val logger = KotlinLogging.logger {}

        private fun currentServer(player: ProxiedPlayer): String {
            // Players not yet connected to a backend server are attributed to "proxy".
            return player.server?.info?.name ?: "proxy"
        }

        private fun rawHost(connection: PendingConnection): String? {
            // Produces "hostString:port", for example a virtual host of "lobby" on port 25577
            // gives "lobby:25577"; a null virtual host gives null.
            return connection.virtualHost.formatHost()
        }

        private fun pendingConnection(connection: PendingConnection): PendingConnectionData {
            return PendingConnectionData(
                rawHost = rawHost(connection),
                ip = connection.address.formatIp(),
                protocolVersion = connection.version,
            )
        }

        /**
         * Live values from the player's connection take priority, and the login-time fallback only
         * fills gaps: a blank host or IP, or a protocol version of zero or less.
         */
        private fun connectedPlayerConnection(
            player: ProxiedPlayer,
            fallback: PendingConnectionData?,
        ): PendingConnectionData {
            val pendingConnection = player.pendingConnection
            val rawHost = rawHost(pendingConnection).let { host ->
                if (host.isNullOrBlank() && fallback != null) fallback.rawHost else host
            }
            val ip = player.socketAddress.formatIp().let { address ->
                if (address.isNullOrBlank() && fallback != null) fallback.ip else address
            }
            // Example: a live version of 0 with a fallback of 47 gives 47. The takeIf below also
            // turns a non-positive fallback, or a missing one, into null.
            val protocolVersion = pendingConnection.version.takeIf { version -> version > 0 } ?: fallback?.protocolVersion
            return PendingConnectionData(
                rawHost = rawHost,
                ip = ip,
                protocolVersion = protocolVersion?.takeIf { it > 0 },
            )
        }

        private fun InetSocketAddress?.formatHost(): String? {
            val address = this ?: return null
            return "${address.hostString}:${address.port}"
        }

        private fun SocketAddress?.formatIp(): String? {
            // Addresses that are not InetSocketAddress give null; an unresolved address has no
            // InetAddress, so its hostString is used instead.
            val address = this as? InetSocketAddress ?: return null
            return address.address?.hostAddress ?: address.hostString
        }

        /**
         * Example: "/Msg Bob hi" gives "msg", "hello world" gives "hello", and "/" leaves an empty
         * root, which gives null.
         */
        private fun extractCommandRoot(command: String?): String? {
            if (command.isNullOrBlank()) {
                return null
            }
            val normalized = if (command.startsWith("/")) command.substring(1) else command
            val firstSpace = normalized.indexOf(' ')
            val root = if (firstSpace >= 0) normalized.substring(0, firstSpace) else normalized
            return root.takeIf { it.isNotBlank() }?.lowercase()
        }
    }

    /**
     * Every analytics write goes through this single queue; failures are logged with the message
     * below.
     */
    private val writeQueue = SerialSqlWriteQueue(
        threadName = "fendarel-bungeecord-audience-writes",
        logger = logger,
        failureMessage = "Failed to record Bungee audience analytics event",
    )
    /**
     * Keyed by UUID string; an entry is written on an allowed login and removed by PostLoginEvent,
     * by a later denied login for the same UUID, or by shutdown.
     */
    private val pendingConnectionsByUuid = ConcurrentHashMap<String, PendingConnectionData>()

    fun shutdown() {
        pendingConnectionsByUuid.clear()
        writeQueue.close()
    }

    fun seedOnlinePlayers() {
        // Every seeded session shares this one start time, and no login-time fallback exists for
        // these players, so only live connection values are used.
        val startedAt = System.currentTimeMillis()
        for (player in proxy.players) {
            val playerUuid = player.uniqueId.toString()
            val playerName = player.name
            val connection = connectedPlayerConnection(player, null)
            write {
                val recordedSession = analyticsStore.beginPlayerSession(
                    playerUuid = playerUuid,
                    playerName = playerName,
                    loginAt = startedAt,
                    rawHost = connection.rawHost,
                    protocolVersion = connection.protocolVersion,
                )
                connection.ip?.let { ip ->
                    ipGeoLookupService.enrichLoginAttemptAsync(recordedSession.loginAttemptId, ip)
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onLogin(event: LoginEvent) {
        val connection = event.connection
        // Logins whose connection has no UUID are not tracked at all.
        val uuid = connection.uniqueId?.toString() ?: return
        val playerName = connection.name
        val pendingConnection = pendingConnection(connection)
        val loggedAt = System.currentTimeMillis()
        // getCancelReason throws when no reason is set, as on every allowed login.
        val reason = event.reason?.toLegacyText()

        // HIGHEST runs after lower-priority handlers in BungeeCord, so isCancelled reflects their
        // decisions. Allowed logins only park their data here; the session itself begins in
        // onPlayerJoin.
        if (!event.isCancelled) {
            pendingConnectionsByUuid[uuid] = pendingConnection
            return
        }

        // Drops data parked by an earlier allowed login for the same UUID, so a stale entry cannot
        // feed a later join.
        pendingConnectionsByUuid.remove(uuid)

        write {
            val recordedLoginAttemptId = analyticsStore.recordDeniedLogin(
                playerUuid = uuid,
                playerName = playerName,
                loggedAt = loggedAt,
                rawHost = pendingConnection.rawHost,
                reason = reason,
                protocolVersion = pendingConnection.protocolVersion,
            )
            // Unlike the join paths, the IP is passed even when it is null.
            ipGeoLookupService.enrichLoginAttemptAsync(recordedLoginAttemptId, pendingConnection.ip)
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerJoin(event: PostLoginEvent) {
        val player = event.player
        val uuid = player.uniqueId.toString()
        val playerName = player.name
        val joinedAt = System.currentTimeMillis()
        // Removing the entry also consumes it, so a second PostLoginEvent for the UUID would get a
        // null fallback.
        val pendingConnection = pendingConnectionsByUuid.remove(uuid)
        val connection = connectedPlayerConnection(player, pendingConnection)

        write {
            val recordedSession = analyticsStore.beginPlayerSession(
                playerUuid = uuid,
                playerName = playerName,
                loginAt = joinedAt,
                rawHost = connection.rawHost,
                protocolVersion = connection.protocolVersion,
            )
            connection.ip?.let { ip ->
                ipGeoLookupService.enrichLoginAttemptAsync(recordedSession.loginAttemptId, ip)
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerDisconnect(event: PlayerDisconnectEvent) {
        val player = event.player
        val uuid = player.uniqueId.toString()
        val playerName = player.name
        val timestamp = System.currentTimeMillis()

        write {
            analyticsStore.endPlayerSession(
                playerUuid = uuid,
                playerName = playerName,
                timestamp = timestamp,
                reason = "DISCONNECTED",
                preserveClientRaw = true,
            )
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onChat(event: ChatEvent) {
        // Chat cancelled by another handler is not recorded.
        if (event.isCancelled) {
            return
        }

        val sender = event.sender as? ProxiedPlayer ?: return
        val uuid = sender.uniqueId.toString()
        val playerName = sender.name
        val timestamp = System.currentTimeMillis()
        val currentServer = currentServer(sender)
        // Only messages flagged as a backend or proxy command get a root; a command whose root is
        // blank falls back to being recorded as chat.
        val commandRoot = if (event.isCommand || event.isProxyCommand) extractCommandRoot(event.message) else null
        val activityType = if (commandRoot == null) "chat" else "command"
        val activityTarget = if (commandRoot == null) {
            "Sent a chat message"
        } else {
            "Ran /$commandRoot"
        }
        // Commands are stored with a count of 2 and chat with 1.
        val activityCount = if (commandRoot == null) 1 else 2

        write {
            analyticsStore.recordPlayerActivity(
                playerUuid = uuid,
                playerName = playerName,
                timestamp = timestamp,
                activityType = activityType,
                activityTarget = activityTarget,
                server = currentServer,
                commandRoot = commandRoot,
                activityCount = activityCount,
            )
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onServerConnected(event: ServerConnectedEvent) {
        val player = event.player
        val uuid = player.uniqueId.toString()
        val playerName = player.name
        val timestamp = System.currentTimeMillis()
        // For server switches the target server's name is stored both as the server and in the
        // commandRoot column.
        val toServer = event.server.info.name

        write {
            analyticsStore.recordPlayerActivity(
                playerUuid = uuid,
                playerName = playerName,
                timestamp = timestamp,
                activityType = "server_switch",
                activityTarget = "Switched to $toServer",
                server = toServer,
                commandRoot = toServer,
                activityCount = 2,
            )
        }
    }

    /**
     * Only queues the runnable; any store error surfaces on the queue, which logs it, rather than
     * in the event handler.
     */
    private fun write(runnable: SerialSqlWriteQueue.SqlRunnable) {
        writeQueue.submit(runnable)
    }

    /**
     * Every field is nullable because the host, IP or protocol version may be unavailable on
     * either the pending or the live connection.
     */
    private data class PendingConnectionData(
        val rawHost: String?,
        val ip: String?,
        val protocolVersion: Int?,
    )
}
