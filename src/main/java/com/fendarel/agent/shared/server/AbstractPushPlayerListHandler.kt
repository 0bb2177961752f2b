/*
 * Pushes live player lists to subscribed RPC streams, while subclasses supply the players and map
 * each one to a uuid, a name and a PlayerInfo builder. A subscribe call records the stream id and
 * sends an initial list filtered by the caller's authorizer. Later, broadcastPlayerUpdate takes
 * one snapshot on the calling thread and hands it to a serial queue. The queue's task rechecks
 * each peer's access, fails streams that lost it, and sends every remaining peer its own filtered
 * list. An optional origin enricher adds data to each player while snapshots are built.
 */
package com.fendarel.agent.shared.server

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.PlayerInfo
import com.fendarel.agent.proto.PlayersListEvent
import com.fendarel.agent.proto.PlayersListResult
import com.fendarel.agent.proto.PlayersServiceRpc
import com.fendarel.agent.proto.PlayersSubscribeParams
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.util.SerialTaskQueue
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.concurrent.ConcurrentHashMap

abstract class AbstractPushPlayerListHandler<P : Any>(
    val streamManager: RpcStreamManager,
) : PlayersServiceRpc.PlayersServiceImplBase() {
    val logger: KLogger = KotlinLogging.logger(javaClass.name)
    /**
     * This is a concurrent set because subscribe, cancel callbacks and queued broadcasts may touch
     * it from different threads.
     */
    val streamIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val dispatchQueue = SerialTaskQueue(
        threadName = "fendarel-player-streams",
        logger = logger,
        failureMessage = "Failed to broadcast player list update",
    )

    /**
     * Volatile so that a value set on one thread is seen when snapshots are built on another.
     * snapshotPlayers reads it once into a local.
     */
    @Volatile
    internal var originEnricher: PlayerOriginEnricher? = null

    fun setOriginEnricher(originEnricher: PlayerOriginEnricher?) {
        this.originEnricher = originEnricher
    }

    open fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override fun subscribe(
        context: RpcInvocationContext,
        request: PlayersSubscribeParams,
        stream: RpcServerStream<PlayersListEvent>,
    ) {
        RpcServerCalls.streaming {
            // The id is registered before the initial send, so a broadcast running meanwhile can
            // also reach this stream. The cancel hook removes the id again.
            streamIds += stream.id()
            stream.onCancel {
                streamIds -= stream.id()
            }

            val authorizer = requireNotNull(context.authorizer())
            stream.send(playerListEvent(buildPlayerList(authorizer, RpcAction.RPC_ACTION_PLAYERS_SUBSCRIBE)))
        }
    }

    open fun shutdown() {
        streamIds.clear()
        dispatchQueue.close()
    }

    protected fun broadcastPlayerUpdate() {
        // With no subscribers, building a snapshot is skipped entirely.
        if (streamIds.isEmpty()) return
        // The snapshot is taken before queuing, so the task sends player state as of this call.
        val snapshots = snapshotPlayers()
        dispatchQueue.submit {
            broadcastPlayerUpdate(snapshots)
        }
    }

    private fun broadcastPlayerUpdate(snapshots: List<PlayerSnapshot>) {
        // Iterates over a copy because the loop may remove ids. Ids with no peer in the manager
        // are skipped but stay in the set.
        streamIds.toSet().forEach { streamId ->
            val peer = streamManager.getPeer(streamId) ?: return@forEach
            // Access is rechecked on each broadcast. A peer that lost it has its stream failed
            // with PERMISSION_DENIED and is removed, so it gets no further updates.
            if (!peer.authorizer.hasPlayerListAccess(RpcAction.RPC_ACTION_PLAYERS_SUBSCRIBE)) {
                streamIds -= streamId
                streamManager.failStream(
                    streamId,
                    ErrorCode.ERROR_CODE_PERMISSION_DENIED,
                    "Live player list subscription access denied",
                )
                return@forEach
            }
            val event = playerListEvent(
                buildPlayerList(peer.authorizer, RpcAction.RPC_ACTION_PLAYERS_SUBSCRIBE, snapshots),
            )
            streamManager.sendMessage(streamId, event)
        }
    }

    /**
     * Players the authorizer denies for this action are left out, so each peer sees only its
     * permitted subset. Without a snapshot argument, a fresh one is built, as subscribe does.
     */
    private fun buildPlayerList(
        authorizer: AuthorizationEvaluator,
        action: RpcAction,
        snapshots: List<PlayerSnapshot> = snapshotPlayers(),
    ): PlayersListResult =
        PlayersListResult.newBuilder()
            .apply {
                snapshots.forEach { snapshot ->
                    if (!authorizer.hasPlayerAccess(action, uuid = snapshot.uuid, playerName = snapshot.name)) {
                        return@forEach
                    }
                    addPlayers(snapshot.info)
                }
            }
            .build()

    private fun playerListEvent(snapshot: PlayersListResult): PlayersListEvent =
        PlayersListEvent.newBuilder()
            .setMeta(ProtoMetadata.snapshot("players:list"))
            .setSnapshot(snapshot)
            .build()

    protected open fun snapshotPlayers(): List<PlayerSnapshot> {
        val enricher = originEnricher
        return players().map { player ->
            val uuid = playerUuid(player)
            val playerName = playerName(player)
            val builder = buildPlayerInfo(player, uuid, playerName)
            // Enrichment is skipped for blank uuids. A RuntimeException from the enricher is
            // logged, and the player is still included.
            if (enricher != null && uuid.isNotBlank()) {
                try {
                    enricher.enrich(uuid, builder)
                } catch (error: RuntimeException) {
                    logger.warn(error) { "Player origin enrichment failed for $uuid" }
                }
            }
            PlayerSnapshot(uuid, playerName, builder.build())
        }
    }

    protected abstract fun players(): Iterable<P>

    protected abstract fun playerUuid(player: P): String

    protected abstract fun playerName(player: P): String

    protected abstract fun buildPlayerInfo(player: P, uuid: String, name: String): PlayerInfo.Builder

    /**
     * Pairs the uuid and name with the built PlayerInfo; buildPlayerList checks access against
     * these two fields.
     */
    @JvmRecord
    protected data class PlayerSnapshot(
        val uuid: String,
        val name: String,
        val info: PlayerInfo,
    )
}
