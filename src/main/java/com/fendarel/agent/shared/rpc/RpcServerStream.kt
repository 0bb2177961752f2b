package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.shadow.protobuf.Message
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One open server stream. It stays open after the handler returns, until it fails or is cancelled
 * (by the dashboard, by its session closing, or by the socket dropping). Messages sent after that
 * are dropped.
 */
interface RpcServerStream<T : Message> {
    /**
     * The call id of the request that opened the stream.
     */
    fun id(): String

    fun send(message: T)

    /**
     * Runs once when the stream closes for any reason; registered on a closed stream, it runs at
     * once.
     */
    fun onCancel(callback: () -> Unit)

    /**
     * Every [intervalMillis] the supplier runs and a non-null result is sent. Polling stops when
     * the stream closes, and a supplier error fails the stream.
     */
    fun startPolling(intervalMillis: Long, supplier: ThrowingSupplier<T?>)

    /**
     * Ends the stream with an error.
     */
    fun fail(code: ErrorCode, message: String)

    fun interface ThrowingSupplier<out T> {
        fun get(): T
    }
}

/**
 * The stream the dispatcher opens for a server-streaming call. Frames go out through the sink of
 * the connection that carried the request.
 */
internal class OpenServerStream(
    private val callId: String,
    val peer: RpcStreamManager.Peer,
    private val sink: RpcCallSink,
    private val manager: RpcStreamManager,
) : RpcServerStream<Message> {
    companion object {
        val logger: KLogger = KotlinLogging.logger {}
    }

    private val closed = AtomicBoolean(false)
    private val cancelHooks = CopyOnWriteArrayList<() -> Unit>()
    private val pollers = CopyOnWriteArrayList<ScheduledFuture<*>>()

    override fun id(): String = callId

    override fun send(message: Message) {
        if (closed.get()) return
        sink.streamMessage(callId, message)
    }

    override fun onCancel(callback: () -> Unit) {
        cancelHooks += callback
        // A hook added after close would otherwise never run. Removing it first keeps it from
        // running twice when close is running the hooks at the same time.
        if (closed.get() && cancelHooks.remove(callback)) {
            runHook(callback)
        }
    }

    override fun startPolling(intervalMillis: Long, supplier: RpcServerStream.ThrowingSupplier<Message?>) {
        val poller = manager.scheduler.scheduleWithFixedDelay({
            if (closed.get()) return@scheduleWithFixedDelay
            try {
                supplier.get()?.let(::send)
            } catch (error: Exception) {
                val failure = RpcControllers.resolveFailure(ErrorCode.ERROR_CODE_INTERNAL, error)
                logger.debug(error) { "[rpc:$callId] Stream poll failed: ${failure.message}" }
                fail(failure.code, failure.message)
            }
        }, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS)
        pollers += poller
        if (closed.get()) poller.cancel(false)
    }

    override fun fail(code: ErrorCode, message: String) {
        if (close()) {
            sink.error(callId, code, message)
        }
    }

    /**
     * Closes the stream without an error; [notify] answers the dashboard with a stream end.
     */
    fun cancel(notify: Boolean) {
        if (close() && notify) {
            sink.streamEnd(callId)
        }
    }

    /**
     * True only for the call that closed the stream.
     */
    private fun close(): Boolean {
        if (!closed.compareAndSet(false, true)) return false
        manager.remove(this)
        pollers.forEach { it.cancel(false) }
        cancelHooks.toList().forEach { hook ->
            if (cancelHooks.remove(hook)) runHook(hook)
        }
        return true
    }

    private fun runHook(hook: () -> Unit) {
        try {
            hook()
        } catch (error: Exception) {
            logger.warn(error) { "[rpc:$callId] Stream cancel hook failed" }
        }
    }
}
