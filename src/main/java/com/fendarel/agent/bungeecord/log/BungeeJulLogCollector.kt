/*
 * Collects java.util.logging records into a ConsoleLogBuffer, which also serves history pages and
 * stream subscriptions. One Handler is added to each attached logger, and each record it receives
 * is deduplicated by identity, formatted, mapped to a LogLevel and stored in the buffer. Every
 * handle returned by global() forwards to one shared instance, so attach state and the buffer are
 * process-wide. attach() must run before attachLogger has any effect, and detach() removes the
 * handler from all attached loggers and clears the dedup state.
 */
package com.fendarel.agent.bungeecord.log

import com.fendarel.agent.proto.ConsoleEntry
import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.proto.ConsoleHistoryResult
import com.fendarel.agent.proto.LogLevel
import com.fendarel.agent.shared.log.ConsoleLogBuffer
import com.fendarel.agent.shared.log.ConsoleLogHandle
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.ConsoleLogStore
import java.util.ArrayDeque
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import java.util.logging.Formatter
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

internal class BungeeJulLogCollector private constructor() : ConsoleLogHandle {
    private val buffer = ConsoleLogBuffer()
    /**
     * 0 means detached and 1 means attached, and it changes only through attachedUpdater
     * compare-and-set; it has to stay a volatile Int for the field updater to work.
     */
    @Volatile
    private var attached: Int = 0
    /**
     * Identity-based so each Logger object gets the handler at most once whatever its equals does;
     * guarded by its own monitor.
     */
    private val attachedLoggers =
        Collections.newSetFromMap(IdentityHashMap<Logger, Boolean>())
    /**
     * Records seen lately, compared by identity; recentRecordOrder keeps their FIFO order for
     * eviction, and both are guarded by the recentRecords monitor.
     */
    private val recentRecords: MutableSet<LogRecord> =
        Collections.newSetFromMap(IdentityHashMap<LogRecord, Boolean>())
    private val recentRecordOrder = ArrayDeque<LogRecord>()

    /**
     * A single handler is shared by every attached logger, so a record logged on "net.md_5.bungee"
     * that propagates up to the attached root logger reaches publish twice.
     */
    private val handler: Handler =
        object : Handler() {
            override fun publish(record: LogRecord?) {
                // isLoggable applies the handler's level and filter, and rememberRecord rejects
                // the second arrival of the same record object.
                if (record != null && isLoggable(record) && rememberRecord(record)) {
                    onRecord(record)
                }
            }

            override fun flush() {
            }

            override fun close() {
            }
        }

    init {
        // Filtering is left to the loggers themselves, since anything they pass on is accepted
        // here.
        handler.level = Level.ALL
    }

    /**
     * Stateless facade whose instances share GLOBAL_INSTANCE; it implements BungeeLoggerAttacher
     * so BungeeConsoleLogCollectors.attachLogger can reach it.
     */
    private class GlobalHandle : ConsoleLogHandle, BungeeLoggerAttacher {
        override fun attach() {
            GLOBAL_INSTANCE.attach()
        }

        override fun detach() {
            GLOBAL_INSTANCE.detach()
        }

        override fun attachLogger(logger: Logger?) {
            GLOBAL_INSTANCE.attachLogger(logger)
        }

        override fun setStreamManager(streamManager: RpcStreamManager?) {
            GLOBAL_INSTANCE.setStreamManager(streamManager)
        }

        override fun attachConsoleStore(
            consoleStore: ConsoleLogStore?,
            platform: String?,
            runtime: String?,
            serverVersion: String?,
        ) {
            GLOBAL_INSTANCE.attachConsoleStore(consoleStore, platform, runtime, serverVersion)
        }

        override fun closeConsoleSession(cleanShutdown: Boolean) {
            GLOBAL_INSTANCE.closeConsoleSession(cleanShutdown)
        }

        override fun getHistoryPage(params: ConsoleHistoryParams): ConsoleHistoryResult? =
            GLOBAL_INSTANCE.getHistoryPage(params)

        override fun getHistory(maxLines: Int): List<ConsoleEntry> = GLOBAL_INSTANCE.getHistory(maxLines)

        override fun addSubscription(streamId: String) {
            GLOBAL_INSTANCE.addSubscription(streamId)
        }

        override fun removeSubscription(streamId: String) {
            GLOBAL_INSTANCE.removeSubscription(streamId)
        }

        override fun addHistorySubscription(streamId: String, params: ConsoleHistoryParams?) {
            GLOBAL_INSTANCE.addHistorySubscription(streamId, params)
        }

        override fun removeHistorySubscription(streamId: String) {
            GLOBAL_INSTANCE.removeHistorySubscription(streamId)
        }
    }

    override fun attach() {
        // The compare-and-set runs first because attachLogger ignores loggers unless the state is
        // already 1; a repeated attach does nothing.
        if (attachedUpdater.compareAndSet(this, 0, 1)) {
            attachLogger(Logger.getLogger(""))
            attachLogger(Logger.getLogger("BungeeCord"))
            attachLogger(Logger.getLogger("net.md_5.bungee"))
        }
    }

    override fun detach() {
        // Only the call that flips the state from 1 to 0 does the cleanup.
        if (!attachedUpdater.compareAndSet(this, 1, 0)) {
            return
        }
        // The list is snapshotted under the lock and handlers are removed outside it, so Logger
        // calls never run while the set is locked.
        val loggers =
            synchronized(attachedLoggers) {
                val snapshot = attachedLoggers.toList()
                attachedLoggers.clear()
                snapshot
            }
        loggers.forEach { it.removeHandler(handler) }
        synchronized(recentRecords) {
            recentRecords.clear()
            recentRecordOrder.clear()
        }
        // After a reattach, setStreamManager has to be called again.
        buffer.setStreamManager(null)
    }

    fun attachLogger(logger: Logger?) {
        // Loggers passed before attach() or after detach() are dropped rather than queued, and
        // attach() does not replay them.
        if (logger == null || attachedUpdater.get(this) != 1) {
            return
        }
        synchronized(attachedLoggers) {
            // A logger that is already in the set returns here, so the same handler is never added
            // to it twice.
            if (!attachedLoggers.add(logger)) {
                return
            }
        }
        logger.addHandler(handler)
    }

    override fun setStreamManager(streamManager: RpcStreamManager?) {
        buffer.setStreamManager(streamManager)
    }

    override fun attachConsoleStore(
        consoleStore: ConsoleLogStore?,
        platform: String?,
        runtime: String?,
        serverVersion: String?,
    ) {
        buffer.attachConsoleStore(consoleStore, platform, runtime, serverVersion)
    }

    override fun closeConsoleSession(cleanShutdown: Boolean) {
        buffer.closeConsoleSession(cleanShutdown)
    }

    override fun getHistoryPage(params: ConsoleHistoryParams): ConsoleHistoryResult? =
        buffer.getHistoryPage(params)

    override fun getHistory(maxLines: Int): List<ConsoleEntry> = buffer.getHistory(maxLines)

    override fun addSubscription(streamId: String) {
        buffer.addSubscription(streamId)
    }

    override fun removeSubscription(streamId: String) {
        buffer.removeSubscription(streamId)
    }

    override fun addHistorySubscription(streamId: String, params: ConsoleHistoryParams?) {
        buffer.addHistorySubscription(streamId, params)
    }

    override fun removeHistorySubscription(streamId: String) {
        buffer.removeHistorySubscription(streamId)
    }

    private fun onRecord(record: LogRecord) {
        // Formatter.formatMessage applies the record's resource bundle and fills {0}-style
        // parameters, and the buffer then combines the result with any throwable; blank output is
        // skipped.
        val finalMessage = ConsoleLogBuffer.formatMessage(MESSAGE_FORMATTER.format(record), record.thrown)
        if (finalMessage.isNullOrBlank()) {
            return
        }
        buffer.record(record.millis, mapLevel(record.level), record.loggerName, finalMessage)
    }

    // A record passing through several attached loggers must be recorded only once.
    private fun rememberRecord(record: LogRecord): Boolean {
        synchronized(recentRecords) {
            if (!recentRecords.add(record)) {
                return false
            }
            recentRecordOrder.addLast(record)
            // Bounds the memory to RECENT_RECORD_LIMIT: adding the 1025th record evicts the oldest
            // from both the set and the queue, leaving 1024.
            while (recentRecordOrder.size > RECENT_RECORD_LIMIT) {
                recentRecords.remove(recentRecordOrder.removeFirst())
            }
            return true
        }
    }

    companion object {
        private const val RECENT_RECORD_LIMIT = 1024

        /**
         * The name "attached" must match the volatile field exactly, or newUpdater fails when the
         * class initializes.
         */
        private val attachedUpdater: AtomicIntegerFieldUpdater<BungeeJulLogCollector> =
            AtomicIntegerFieldUpdater.newUpdater(BungeeJulLogCollector::class.java, "attached")

        private val MESSAGE_FORMATTER: Formatter =
            object : Formatter() {
                // Yields only the localized and parameterized message, with no timestamp, level or
                // logger prefix.
                override fun format(record: LogRecord): String = formatMessage(record)
            }

        private val GLOBAL_INSTANCE = BungeeJulLogCollector()

        /**
         * Each call returns a new facade, but all of them drive the same instance.
         */
        fun global(): ConsoleLogHandle = GlobalHandle()

        /**
         * SEVERE (1000) and above map to ERROR, WARNING (900) to WARN and INFO (800) to INFO; a
         * custom level of 850 maps to INFO, and CONFIG (700) or lower maps to DEBUG.
         */
        private fun mapLevel(level: Level): LogLevel =
            when {
                level.intValue() >= Level.SEVERE.intValue() -> LogLevel.LOG_LEVEL_ERROR
                level.intValue() >= Level.WARNING.intValue() -> LogLevel.LOG_LEVEL_WARN
                level.intValue() >= Level.INFO.intValue() -> LogLevel.LOG_LEVEL_INFO
                else -> LogLevel.LOG_LEVEL_DEBUG
            }
    }
}
