package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Keeps every open server stream, by stream id, with the session that opened it, so handlers can
 * push to a stream later and recheck its session's access.
 */
class RpcStreamManager {
    /**
     * The session that opened a stream, and that session's evaluator when the stream opened.
     */
    class Peer(val sessionId: String, val authorizer: AuthorizationEvaluator)

    private val streams = ConcurrentHashMap<String, OpenServerStream>()

    /**
     * Runs the polling of every stream, on one daemon thread.
     */
    internal val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { task ->
        Thread(task, "fendarel-rpc-stream-poll").apply { isDaemon = true }
    }

    /**
     * Null once the stream is closed or for an unknown id.
     */
    fun getPeer(streamId: String): Peer? = streams[streamId]?.peer

    /**
     * An unknown or closed stream is skipped.
     */
    fun sendMessage(streamId: String, message: Message) {
        streams[streamId]?.send(message)
    }

    fun failStream(streamId: String, code: ErrorCode, message: String) {
        streams[streamId]?.fail(code, message)
    }

    /**
     * Closes every stream, running its cancel hooks, and stops polling. Nothing is sent: the
     * connection is already down when this runs.
     */
    fun shutdown() {
        cancelAll()
        scheduler.shutdownNow()
    }

    /**
     * Null when a stream with this call id is already open.
     */
    internal fun open(callId: String, peer: Peer, sink: RpcCallSink): OpenServerStream? {
        val stream = OpenServerStream(callId, peer, sink, this)
        return if (streams.putIfAbsent(callId, stream) == null) stream else null
    }

    /**
     * A cancel from the dashboard, answered with a stream end.
     */
    internal fun cancel(streamId: String) {
        streams[streamId]?.cancel(notify = true)
    }

    internal fun cancelSession(sessionId: String) {
        streams.values.filter { it.peer.sessionId == sessionId }.forEach { it.cancel(notify = false) }
    }

    internal fun cancelAll() {
        streams.values.toList().forEach { it.cancel(notify = false) }
    }

    internal fun remove(stream: OpenServerStream) {
        streams.remove(stream.id(), stream)
    }
}
