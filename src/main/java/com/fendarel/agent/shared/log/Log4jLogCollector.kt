/*
 * Every event that reaches the Log4j root logger is copied into one shared buffer, which then
 * serves console history and live pushes. The constructor is private, so GLOBAL is the only
 * instance. Its appender is started once when the object is built, and attach and detach then add
 * it to or remove it from the root logger as a flag changes. Every other method only forwards to
 * the buffer, so subscriptions, the attached store and the stored lines are kept through a detach
 * and a later attach.
 */
package com.fendarel.agent.shared.log

import com.fendarel.agent.proto.ConsoleEntry
import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.proto.ConsoleHistoryResult
import com.fendarel.agent.proto.LogLevel
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.ConsoleLogStore
import org.apache.logging.log4j.Level
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.Logger
import org.apache.logging.log4j.core.appender.AbstractAppender
import org.apache.logging.log4j.core.config.Property
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Console capture on a host that logs through Log4j: an appender on the root logger feeds a
 * ConsoleLogBuffer, to which every other operation is delegated.
 */
internal class Log4jLogCollector private constructor() : ConsoleLogHandle {
    private val buffer = ConsoleLogBuffer()
    private val attached = AtomicBoolean()

    /**
     * The null filter and null layout mean the appender takes every event the root logger passes
     * on and builds its own text. Passing true as ignoreExceptions tells Log4j to handle a failure
     * inside append rather than throw it into the logging call.
     */
    private val appender =
        object : AbstractAppender("FendaRelConsole", null, null, true, Property.EMPTY_ARRAY) {
            override fun append(event: LogEvent) {
                // The throwable is folded into the text, so a stack trace logged with an empty
                // message still yields a line.
                val message = ConsoleLogBuffer.formatMessage(event.message?.formattedMessage, event.thrown)
                // Events whose formatted text, including any throwable, is blank are not stored.
                if (message.isNullOrBlank()) {
                    return
                }
                buffer.record(event.timeMillis, mapLevel(event.level), event.loggerName, message)
            }
        }

    /**
     * The appender is started here, once, because Log4j does not deliver events to an appender
     * that isn't started. Attach and detach only add and remove it, so it stays started through
     * both.
     */
    init {
        appender.start()
    }

    /**
     * Only the first attach adds the appender; repeated calls do nothing until detach.
     */
    override fun attach() {
        // Only one caller can change the flag from false to true, so concurrent attaches never
        // register the appender twice.
        if (attached.compareAndSet(false, true)) {
            rootLogger().addAppender(appender)
        }
    }

    override fun detach() {
        if (attached.compareAndSet(true, false)) {
            rootLogger().removeAppender(appender)
            // A later attach does not bring the manager back, so setStreamManager must be called
            // again after it.
            buffer.setStreamManager(null)
        }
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

    companion object {
        val GLOBAL = Log4jLogCollector()

        /**
         * The cast holds only when Log4j core is the active implementation; otherwise it throws
         * ClassCastException.
         */
        private fun rootLogger(): Logger = LogManager.getRootLogger() as Logger

        /**
         * FATAL and ERROR map to ERROR; TRACE and every level below DEBUG map to DEBUG.
         */
        private fun mapLevel(level: Level): LogLevel =
            when {
                // isMoreSpecificThan also holds for every more severe level, so the checks must
                // run from most to least severe. For example, WARN fails the first test and passes
                // the second.
                level.isMoreSpecificThan(Level.ERROR) -> LogLevel.LOG_LEVEL_ERROR
                level.isMoreSpecificThan(Level.WARN) -> LogLevel.LOG_LEVEL_WARN
                level.isMoreSpecificThan(Level.INFO) -> LogLevel.LOG_LEVEL_INFO
                else -> LogLevel.LOG_LEVEL_DEBUG
            }
    }
}
