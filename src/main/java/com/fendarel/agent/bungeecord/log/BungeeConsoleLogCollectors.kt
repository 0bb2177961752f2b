/*
 * Chooses where console log lines come from. When the Log4j API, appender and core logger classes
 * all resolve from this object's class loader, it uses the shared collector from
 * LogCollectorHandles. Otherwise, or if loading that collector throws a LinkageError, it falls
 * back to the java.util.logging collector.
 */
package com.fendarel.agent.bungeecord.log

import com.fendarel.agent.shared.log.ConsoleLogHandle
import com.fendarel.agent.shared.log.LogCollectorHandles
import java.util.logging.Logger

object BungeeConsoleLogCollectors {
    private const val LOG4J_API = "org.apache.logging.log4j.LogManager"
    private const val LOG4J_CORE_APPENDER = "org.apache.logging.log4j.core.appender.AbstractAppender"
    private const val LOG4J_CORE_LOGGER = "org.apache.logging.log4j.core.Logger"

    /**
     * All three classes must resolve before the shared collector is tried, and a null result still
     * falls through to the JUL handle, so this never returns null.
     */
    fun global(): ConsoleLogHandle {
        if (
            isClassAvailable(LOG4J_API) &&
            isClassAvailable(LOG4J_CORE_APPENDER) &&
            isClassAvailable(LOG4J_CORE_LOGGER)
        ) {
            val log4jCollector = loadLog4jCollector()
            if (log4jCollector != null) {
                return log4jCollector
            }
        }
        return BungeeJulLogCollector.global()
    }

    /**
     * Only handles that implement BungeeLoggerAttacher react; a null handle or any other handle
     * type makes this a no-op.
     */
    fun attachLogger(logCollector: ConsoleLogHandle?, logger: Logger?) {
        (logCollector as? BungeeLoggerAttacher)?.attachLogger(logger)
    }

    /**
     * A LinkageError such as NoClassDefFoundError is reported on stderr and turned into null,
     * which sends global() down the fallback path.
     */
    private fun loadLog4jCollector(): ConsoleLogHandle? {
        return try {
            LogCollectorHandles.global()
        } catch (t: LinkageError) {
            System.err.println("[FendaRel] Shared Log4j log collector is unavailable: ${t.message}")
            null
        }
    }

    private fun isClassAvailable(className: String): Boolean {
        return try {
            // Passing false loads the class without running its static initializers, so the probe
            // has no side effects.
            Class.forName(className, false, BungeeConsoleLogCollectors::class.java.classLoader)
            true
        } catch (_: ClassNotFoundException) {
            false
        } catch (_: LinkageError) {
            false
        }
    }
}
