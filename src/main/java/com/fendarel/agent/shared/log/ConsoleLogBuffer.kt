package com.fendarel.agent.shared.log

import com.fendarel.agent.proto.ConsoleEntry
import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.proto.ConsoleHistoryResult
import com.fendarel.agent.proto.ConsoleHistorySubscribeEvent
import com.fendarel.agent.proto.ConsoleSubscribeData
import com.fendarel.agent.proto.ConsoleSubscribeEvent
import com.fendarel.agent.proto.LogLevel
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.ConsoleLogStore
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

/**
 * The in-memory side of a console log collector: keeps the most recent lines and pushes each new
 * line to the live console streams. Each line also goes to the attached console store, and then
 * to the history streams.
 */
class ConsoleLogBuffer {
    private val entries = ArrayDeque<ConsoleEntry>()
    private val subscriptions: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val historySubscriptions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * How many lines were recorded; the in-memory cursor of the newest line.
     */
    private var recorded = 0L

    @Volatile
    private var streamManager: RpcStreamManager? = null

    @Volatile
    private var attachedStore: AttachedStore? = null

    /**
     * The store for the current console session, with the host details given on attach. The
     * session is recorded in the store when it is attached.
     */
    private class AttachedStore(
        val store: ConsoleLogStore,
        val platform: String?,
        val runtime: String?,
        val serverVersion: String?,
    ) {
        val sessionId = store.openSession(platform, runtime, serverVersion)
    }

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
     * Without an attached store there is no session, so nothing is closed. Lines recorded after
     * the close still go to the session until the store is detached.
     */
    fun closeConsoleSession(cleanShutdown: Boolean) {
        val attached = attachedStore ?: return
        attached.store.closeSession(attached.sessionId, cleanShutdown)
    }

    /**
     * A page of the stored lines, oldest first: params.lines of them (100 when unset; an explicit
     * 0 gives none) older than the cursor params.before (the newest when unset). With no store
     * attached, the page comes from the lines held in memory.
     */
    fun getHistoryPage(params: ConsoleHistoryParams): ConsoleHistoryResult? {
        val maxLines = if (params.hasLines()) params.lines else 100
        val before = if (params.hasBefore()) params.before else Long.MAX_VALUE
        attachedStore?.let { return it.store.readPage(before, maxLines) }
        synchronized(entries) {
            val firstCursor = recorded - entries.size + 1
            val end = minOf(entries.size.toLong(), maxOf(before - firstCursor, 0L)).toInt()
            val start = maxOf(end - maxOf(maxLines, 0), 0)
            return ConsoleHistoryResult.newBuilder()
                .addAllLines(entries.toList().subList(start, end))
                .setOldest(if (start < end) firstCursor + start else 0L)
                .build()
        }
    }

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

    /**
     * The stream receives each line stored after this call, whatever page params asked for.
     */
    fun addHistorySubscription(streamId: String, params: ConsoleHistoryParams?) {
        historySubscriptions += streamId
    }

    fun removeHistorySubscription(streamId: String) {
        historySubscriptions -= streamId
    }

    /**
     * Runs inside every log call, so it never throws: a failure drops the line, or only its push
     * or its stored copy. The oldest line is dropped once the buffer holds MAX_ENTRIES.
     */
    fun record(timestampMillis: Long, level: LogLevel, loggerName: String?, message: String) {
        try {
            val entry = ConsoleEntry.newBuilder()
                .setTimestamp(ProtoMetadata.timestamp(timestampMillis))
                .setLevel(level)
                .setLogger(loggerName.orEmpty())
                .setMessage(message)
                .build()
            val memoryCursor = synchronized(entries) {
                entries.addLast(entry)
                while (entries.size > MAX_ENTRIES) {
                    entries.removeFirst()
                }
                ++recorded
            }
            push(subscriptions) {
                ConsoleSubscribeEvent.newBuilder()
                    .setMeta(ProtoMetadata.snapshot("console:live"))
                    .setSnapshot(ConsoleSubscribeData.newBuilder().addLines(entry).build())
                    .build()
            }
            val attached = attachedStore
            val cursor = attached?.let { it.store.append(it.sessionId, entry) } ?: memoryCursor
            push(historySubscriptions) {
                ConsoleHistorySubscribeEvent.newBuilder()
                    .setMeta(ProtoMetadata.snapshot("console:history"))
                    .setSnapshot(ConsoleHistoryResult.newBuilder().addLines(entry).setOldest(cursor).build())
                    .build()
            }
        } catch (_: Throwable) {
            // Logging the failure would call back into record.
        }
    }

    /**
     * Each line goes to every live subscription as a one-line ConsoleSubscribeEvent, and to every
     * history subscription as a one-line ConsoleHistorySubscribeEvent. Lines logged while a push
     * runs on the same thread (e.g. by the connection sending it) are kept but not pushed, so a
     * push never triggers another.
     */
    private fun push(streamIds: Set<String>, buildEvent: () -> Message) {
        val manager = streamManager ?: return
        if (streamIds.isEmpty() || PUSHING.get()) {
            return
        }
        PUSHING.set(true)
        try {
            val event = buildEvent()
            for (streamId in streamIds) {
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
