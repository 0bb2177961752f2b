/*
 * Checks that the global collector handle records Log4j calls only between attach and detach,
 * keeping the formatted message, the mapped level and the logger name.
 */
package com.fendarel.agent.shared.log

import com.fendarel.agent.proto.LogLevel
import org.apache.logging.log4j.LogManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class Log4jLogCollectorTest {
    @Test
    fun theSharedCollectorCatchesLog4jCallsWhileAttached() {
        val handle = LogCollectorHandles.global()
        val logger = LogManager.getLogger("fendarel.test")
        handle.attach()
        logger.error("caught {}", 1)
        handle.detach()
        logger.error("missed")
        // single() fails if the call made after detach was recorded as well.
        val line = handle.getHistory(10).single()
        assertEquals("caught 1", line.message)
        assertEquals(LogLevel.LOG_LEVEL_ERROR, line.level)
        assertEquals("fendarel.test", line.logger)
    }
}
