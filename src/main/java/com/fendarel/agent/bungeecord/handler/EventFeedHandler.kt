/*
 * Turns BungeeCord proxy events (logins, disconnects, chat and commands, server switches) into
 * event messages for subscribers of the events RPC service. A subscribe call records the stream id
 * with its chosen categories in a concurrent map and sends an empty snapshot. Each listener builds
 * a ServerEvent and passes it to broadcastEvent, which submits the fan-out to a serial task queue.
 * There every stream is checked against its categories, the stream manager's peer lookup and that
 * peer's authorizer before a message is sent. shutdown clears the map and closes the queue.
 */
package com.fendarel.agent.bungeecord.handler

import com.fendarel.agent.proto.EventCategory
import com.fendarel.agent.proto.EventType
import com.fendarel.agent.proto.EventsServiceRpc
import com.fendarel.agent.proto.EventsSubscribeData
import com.fendarel.agent.proto.EventsSubscribeEvent
import com.fendarel.agent.proto.EventsSubscribeParams
import com.fendarel.agent.proto.PlayerChatEvent
import com.fendarel.agent.proto.PlayerCommandEvent
import com.fendarel.agent.proto.PlayerJoinEvent
import com.fendarel.agent.proto.PlayerLeaveEvent
import com.fendarel.agent.proto.PlayerTeleportEvent
import com.fendarel.agent.proto.ServerEvent
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.util.SerialTaskQueue

import io.github.oshai.kotlinlogging.KotlinLogging

import java.util.concurrent.ConcurrentHashMap

import net.md_5.bungee.api.connection.ProxiedPlayer
import net.md_5.bungee.api.event.ChatEvent
import net.md_5.bungee.api.event.PlayerDisconnectEvent
import net.md_5.bungee.api.event.PostLoginEvent
import net.md_5.bungee.api.event.ServerConnectedEvent
import net.md_5.bungee.api.plugin.Listener
import net.md_5.bungee.event.EventHandler
import net.md_5.bungee.event.EventPriority

internal class EventFeedHandler(
    private val streamManager: RpcStreamManager,
) : EventsServiceRpc.EventsServiceImplBase(), Listener {
    companion object {
        private val logger = KotlinLogging.logger {}
    }

    private val dispatchQueue = SerialTaskQueue(
        "fendarel-bungeecord-event-feed",
        logger,
        "Failed to broadcast Bungee event feed update",
    )
    /**
     * Maps stream id to the categories that stream wants; whether any entry exists also decides,
     * through the isEmpty checks, whether listeners build events at all.
     */
    private val subscriptionCategories = ConcurrentHashMap<String, Set<EventCategory>>()

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override fun subscribe(
        context: RpcInvocationContext,
        request: EventsSubscribeParams,
        stream: RpcServerStream<EventsSubscribeEvent>,
    ) = RpcServerCalls.streaming {
        // A mutable copy so the defaults can be added; duplicate categories in the request
        // collapse in the set.
        val categories = request.categoriesList.toMutableSet()

        // No categories requested means all of them
        if (categories.isEmpty()) {
            // The default includes block, entity and world as well, but every listener here
            // broadcasts only PLAYER events, so such a subscriber receives the same items as a
            // PLAYER-only one.
            categories += listOf(
                EventCategory.EVENT_CATEGORY_PLAYER,
                EventCategory.EVENT_CATEGORY_BLOCK,
                EventCategory.EVENT_CATEGORY_ENTITY,
                EventCategory.EVENT_CATEGORY_WORLD,
                EventCategory.EVENT_CATEGORY_SERVER,
            )
        }

        // A second subscribe on the same stream id replaces the earlier categories; the cancel
        // hook removes the entry so isEmpty can short-circuit the listeners again.
        subscriptionCategories[stream.id()] = categories
        stream.onCancel { subscriptionCategories.remove(stream.id()) }

        // The snapshot carries no data, since no past events are kept; all later events arrive as
        // items from broadcastEvent.
        stream.send(
            EventsSubscribeEvent.newBuilder()
                .setMeta(ProtoMetadata.snapshot("events"))
                .setSnapshot(EventsSubscribeData.newBuilder().build())
                .build(),
        )
    }

    fun shutdown() {
        // Clearing before closing the queue makes listeners that still fire return at their
        // isEmpty check instead of submitting to a closed queue.
        subscriptionCategories.clear()
        dispatchQueue.close()
    }

    /**
     * In BungeeCord, HIGHEST handlers run after the lower priorities, so changes made by other
     * plugins' handlers, such as cancelling chat, are already visible here.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerJoin(event: PostLoginEvent) {
        // Skips building the message when nobody is subscribed; this check is only a snapshot, and
        // broadcastEvent reads the map again when its task runs.
        if (subscriptionCategories.isEmpty()) return
        val player = event.player
        broadcastEvent(
            category = EventCategory.EVENT_CATEGORY_PLAYER,
            event = baseEvent(
                type = EventType.EVENT_TYPE_PLAYER_JOIN,
                category = EventCategory.EVENT_CATEGORY_PLAYER,
                summary = "${player.name} joined the proxy",
            ).setPlayerJoin(
                PlayerJoinEvent.newBuilder()
                    .setPlayer(player.name)
                    .setUuid(ProtocolUuid.toMessage(player.uniqueId))
                    .build(),
            ).build(),
        )
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onPlayerDisconnect(event: PlayerDisconnectEvent) {
        if (subscriptionCategories.isEmpty()) return
        val player = event.player
        broadcastEvent(
            category = EventCategory.EVENT_CATEGORY_PLAYER,
            event = baseEvent(
                type = EventType.EVENT_TYPE_PLAYER_LEAVE,
                category = EventCategory.EVENT_CATEGORY_PLAYER,
                summary = "${player.name} left the proxy",
            ).setPlayerLeave(
                PlayerLeaveEvent.newBuilder()
                    .setPlayer(player.name)
                    .setUuid(ProtocolUuid.toMessage(player.uniqueId))
                    .setReason("DISCONNECTED")
                    .build(),
            ).build(),
        )
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onChat(event: ChatEvent) {
        // Cancelled chat is not reported, and because of the HIGHEST priority this includes
        // cancellation by lower-priority handlers.
        if (subscriptionCategories.isEmpty() || event.isCancelled) return
        // Senders that are not players are ignored, since every message needs a player name.
        val player = event.sender as? ProxiedPlayer ?: return

        // Commands for both the backend and the proxy are reported as PLAYER_COMMAND with the
        // message as typed, and the return keeps them from also going out as chat.
        if (event.isCommand || event.isProxyCommand) {
            broadcastEvent(
                category = EventCategory.EVENT_CATEGORY_PLAYER,
                event = baseEvent(
                    type = EventType.EVENT_TYPE_PLAYER_COMMAND,
                    category = EventCategory.EVENT_CATEGORY_PLAYER,
                    summary = "${player.name} ran ${event.message}",
                ).setPlayerCommand(
                    PlayerCommandEvent.newBuilder()
                        .setPlayer(player.name)
                            .setCommand(event.message)
                        .build(),
                ).build(),
            )
            return
        }

        broadcastEvent(
            category = EventCategory.EVENT_CATEGORY_PLAYER,
            event = baseEvent(
                type = EventType.EVENT_TYPE_PLAYER_CHAT,
                category = EventCategory.EVENT_CATEGORY_PLAYER,
                summary = "${player.name}: ${event.message}",
            ).setPlayerChat(
                PlayerChatEvent.newBuilder()
                    .setPlayer(player.name)
                    .setMessage(event.message)
                    .build(),
            ).build(),
        )
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onServerConnected(event: ServerConnectedEvent) {
        if (subscriptionCategories.isEmpty()) return
        val player = event.player
        val target = event.server.info.name
        // When this event fires, player.server still holds the previous server, or null on the
        // first connection after login, which gives a summary such as "Steve switched none ->
        // lobby".
        val source = player.server?.info?.name ?: "none"

        // Server names go into the world fields of the teleport message, with the fixed cause
        // SERVER_SWITCH.
        broadcastEvent(
            category = EventCategory.EVENT_CATEGORY_PLAYER,
            event = baseEvent(
                type = EventType.EVENT_TYPE_PLAYER_TELEPORT,
                category = EventCategory.EVENT_CATEGORY_PLAYER,
                summary = "${player.name} switched $source -> $target",
            ).setPlayerTeleport(
                PlayerTeleportEvent.newBuilder()
                    .setPlayer(player.name)
                    .setFromWorld(source)
                    .setToWorld(target)
                    .setCause("SERVER_SWITCH")
                    .build(),
            ).build(),
        )
    }

    private fun broadcastEvent(category: EventCategory, event: ServerEvent) {
        // The map is read when the task runs, not when the event fired, so a stream that
        // subscribed in between can still receive the event and one cancelled in between does not.
        dispatchQueue.submit {
            // ConcurrentHashMap iteration does not throw when subscribe or cancel changes the map
            // during the loop; such changes may or may not be seen.
            subscriptionCategories.forEach { (streamId, categories) ->
                if (category !in categories) return@forEach
                // A stream id with no peer is skipped, not removed; only the cancel hook removes
                // entries.
                val peer = streamManager.getPeer(streamId) ?: return@forEach
                // The peer's authorizer may hide the event entirely
                val filtered = peer.authorizer.filterEvent(event) ?: return@forEach
                // Each stream gets its own message built from its own filtered event, so what one
                // peer's authorizer returns does not decide what another peer receives.
                streamManager.sendMessage(
                    streamId,
                    EventsSubscribeEvent.newBuilder()
                        .setMeta(ProtoMetadata.snapshot("events"))
                        .setItem(filtered)
                        .build(),
                )
            }
        }
    }

    /**
     * Each event gets a fresh random id and the wall-clock time of the listener call, taken before
     * the queued broadcast runs; callers set the type-specific payload and build.
     */
    private fun baseEvent(type: EventType, category: EventCategory, summary: String): ServerEvent.Builder =
        ServerEvent.newBuilder()
            .setId(ProtocolUuid.randomMessage())
            .setOccurredAt(ProtoMetadata.timestamp(System.currentTimeMillis()))
            .setType(type)
            .setCategory(category)
            .setSummary(summary)
}
