/*
 * Feeds the shared push-player-list handler with BungeeCord data. Server-connect and disconnect
 * events trigger the inherited broadcastPlayerUpdate. The overrides supply the base class with the
 * proxy's players, each player's UUID string and name, and a PlayerInfo builder. That builder
 * carries ping, an optional skin texture hash and the name of the backend server the player is on.
 */
package com.fendarel.agent.bungeecord.handler

import com.fendarel.agent.proto.PlayerInfo
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.AbstractPushPlayerListHandler
import com.fendarel.agent.shared.util.SkinTextureHashResolver
import io.github.oshai.kotlinlogging.KotlinLogging
import net.md_5.bungee.api.ProxyServer
import net.md_5.bungee.api.connection.ProxiedPlayer
import net.md_5.bungee.api.event.PlayerDisconnectEvent
import net.md_5.bungee.api.event.ServerConnectedEvent
import net.md_5.bungee.api.plugin.Listener
import net.md_5.bungee.event.EventHandler

class PlayerHandler(
    private val proxy: ProxyServer,
    streamManager: RpcStreamManager,
) : AbstractPushPlayerListHandler<ProxiedPlayer>(streamManager), Listener {
    companion object {
        private val logger = KotlinLogging.logger {}
    }

    /**
     * Neither listener reads its event; either one just triggers broadcastPlayerUpdate, so any
     * connect or disconnect leads to a new push.
     */
    @EventHandler
    fun onServerConnected(
        @Suppress("UNUSED_PARAMETER") event: ServerConnectedEvent,
    ) {
        broadcastPlayerUpdate()
    }

    @EventHandler
    fun onPlayerDisconnect(
        @Suppress("UNUSED_PARAMETER") event: PlayerDisconnectEvent,
    ) {
        broadcastPlayerUpdate()
    }

    override fun players(): Iterable<ProxiedPlayer> = proxy.players

    override fun playerUuid(player: ProxiedPlayer): String = player.uniqueId.toString()

    override fun playerName(player: ProxiedPlayer): String = player.name

    override fun buildPlayerInfo(
        player: ProxiedPlayer,
        uuid: String,
        name: String,
    ): PlayerInfo.Builder {
        val builder =
            PlayerInfo
                .newBuilder()
                .setUuid(ProtocolUuid.toMessage(uuid))
                .setName(name)
                .setPing(player.ping)

        // A missing method or failed invoke surfaces as a ReflectiveOperationException, which is
        // logged. The builder is still returned with the UUID, name and ping already set, so a
        // skin lookup failure does not drop the player entry.
        try {
            // The login profile is read reflectively from the pending connection implementation.
            val loginProfile = player.pendingConnection.javaClass.getMethod("getLoginProfile").invoke(player.pendingConnection)
            // A null profile leaves the skin texture hash unset, as does a null result from the
            // resolver through the safe-call let.
            if (loginProfile != null) {
                val properties = loginProfile.javaClass.getMethod("getProperties").invoke(loginProfile)
                SkinTextureHashResolver.fromReflectivePropertyCollection(properties)?.let(builder::setSkinTextureHash)
            }
        } catch (e: ReflectiveOperationException) {
            logger.warn(e) { "Failed to inspect Bungee login profile for $name" }
        }

        // The world field holds the backend server's name, not a Minecraft world; it stays unset
        // while player.server is null.
        player.server?.let { server ->
            builder.setWorld(server.info.name)
        }

        return builder
    }
}
