package com.fendarel.agent.shared.log

import com.fendarel.agent.proto.ConsoleEntry
import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.proto.ConsoleHistoryResult
import com.fendarel.agent.proto.ConsoleSubscribeData
import com.fendarel.agent.proto.ConsoleSubscribeEvent
import com.fendarel.agent.proto.LogLevel
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.ConsoleLogStore
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

/**
 * The in-memory side of a console log collector: keeps the most recent lines and pushes each new
 * line to the live console streams.
 */
class ConsoleLogBuffer {
    private val entries = ArrayDeque<ConsoleEntry>()
    private val subscriptions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    @Volatile
    private var streamManager: RpcStreamManager? = null

    @Volatile
    private var attachedStore: AttachedStore? = null

    /**
     * The store for the current console session, with the host details given on attach.
     */
    private class AttachedStore(
        val store: ConsoleLogStore,
        val platform: String?,
        val runtime: String?,
        val serverVersion: String?,
    )

    /**
     * Null stops the live pushes; the subscriptions stay until their streams cancel them.
     */
    fun setStreamManager(streamManager: RpcStreamManager?) {
        this.streamManager = streamManager
    }

    /**
     * Holds the store for the console session; null detaches it.
     */
    fun attachConsoleStore(
        consoleStore: ConsoleLogStore?,
        platform: String?,
        runtime: String?,
        serverVersion: String?,
    ) {
        attachedStore = consoleStore?.let { AttachedStore(it, platform, runtime, serverVersion) }
    }

    /**
     * Without an attached store there is no session, so nothing is closed.
     */
    fun closeConsoleSession(cleanShutdown: Boolean) {
        if (attachedStore == null) {
            return
        }
        TODO("console")
    }

    fun getHistoryPage(params: ConsoleHistoryParams): ConsoleHistoryResult? = TODO("console")

    /**
     * At most maxLines of the most recent lines, oldest first. Zero or less gives no lines.
     */
    fun getHistory(maxLines: Int): List<ConsoleEntry> {
        if (maxLines <= 0) {
            return emptyList()
        }
        synchronized(entries) {
            return entries.toList().takeLast(maxLines)
        }
    }

    fun addSubscription(streamId: String) {
        subscriptions += streamId
    }

    fun removeSubscription(streamId: String) {
        subscriptions -= streamId
    }

    fun addHistorySubscription(streamId: String, params: ConsoleHistoryParams?) {
        TODO("console")
    }

    fun removeHistorySubscription(streamId: String) {
        TODO("console")
    }

    /**
     * Runs inside every log call, so it never throws: a failure drops the line, or only its push.
     * The oldest line is dropped once the buffer holds MAX_ENTRIES.
     */
    fun record(timestampMillis: Long, level: LogLevel, loggerName: String?, message: String) {
        try {
            val entry = ConsoleEntry.newBuilder()
                .setTimestamp(ProtoMetadata.timestamp(timestampMillis))
                .setLevel(level)
                .setLogger(loggerName.orEmpty())
                .setMessage(message)
                .build()
            synchronized(entries) {
                entries.addLast(entry)
                while (entries.size > MAX_ENTRIES) {
                    entries.removeFirst()
                }
            }
            pushLive(entry)
        } catch (_: Throwable) {
            // Logging the failure would call back into record.
        }
    }

    /**
     * Each line goes to every live subscription as a one-line ConsoleSubscribeEvent. Lines logged
     * while a push runs on the same thread (e.g. by the connection sending it) are kept but not
     * pushed, so a push never triggers another.
     */
    private fun pushLive(entry: ConsoleEntry) {
        val manager = streamManager ?: return
        if (subscriptions.isEmpty() || PUSHING.get()) {
            return
        }
        PUSHING.set(true)
        try {
            val event = ConsoleSubscribeEvent.newBuilder()
                .setMeta(ProtoMetadata.snapshot("console:live"))
                .setSnapshot(ConsoleSubscribeData.newBuilder().addLines(entry).build())
                .build()
            for (streamId in subscriptions) {
                try {
                    manager.sendMessage(streamId, event)
                } catch (_: Exception) {
                    // One failed stream must not keep the line from the others.
                }
            }
        } finally {
            PUSHING.set(false)
        }
    }

    companion object {
        private const val MAX_ENTRIES = 1000

        private val PUSHING: ThreadLocal<Boolean> = ThreadLocal.withInitial { false }

        /**
         * Appends the throwable's stack trace, if any, on the lines after the message.
         */
        fun formatMessage(message: String?, thrown: Throwable?): String? {
            if (thrown == null) {
                return message
            }
            val stackTrace = thrown.stackTraceToString().trimEnd()
            return if (message.isNullOrEmpty()) stackTrace else "$message\n$stackTrace"
        }
    }
}
