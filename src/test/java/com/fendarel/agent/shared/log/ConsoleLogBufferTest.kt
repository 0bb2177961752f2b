/*
 * Fills a ConsoleLogBuffer past its capacity and checks that the oldest lines are dropped and that
 * getHistory returns the newest n lines in time order.
 */
package com.fendarel.agent.shared.log

import com.fendarel.agent.proto.LogLevel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ConsoleLogBufferTest {
    @Test
    fun theBufferKeepsTheNewestLinesAndHistoryReturnsTheNewestOldestFirst() {
        val buffer = ConsoleLogBuffer()
        repeat(1_005) { buffer.record(it.toLong(), LogLevel.LOG_LEVEL_INFO, "test", "line $it") }

        val all = buffer.getHistory(5_000).map { it.message }
        assertEquals(1_000, all.size)
        assertEquals("line 5", all.first())
        assertEquals("line 1004", all.last())
        assertEquals(listOf("line 1002", "line 1003", "line 1004"), buffer.getHistory(3).map { it.message })
        assertTrue(buffer.getHistory(0).isEmpty())
    }
}
