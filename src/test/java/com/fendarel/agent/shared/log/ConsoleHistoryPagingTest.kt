/*
 * Pages ConsoleLogBuffer history, first from memory alone and then with a ChunkedConsoleLogStore
 * attached in a temp directory. The test walks backwards by passing each page's oldest value as
 * the next before cursor. The page helper sets only the parameters it is given, so the buffer's
 * defaults apply to the rest.
 */
package com.fendarel.agent.shared.log

import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.proto.LogLevel
import com.fendarel.agent.shared.store.ChunkedConsoleLogStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ConsoleHistoryPagingTest {
    private fun page(buffer: ConsoleLogBuffer, lines: Int? = null, before: Long? = null) =
        buffer.getHistoryPage(
            ConsoleHistoryParams.newBuilder().apply {
                lines?.let { setLines(it) }
                before?.let { setBefore(it) }
            }.build(),
        )!!

    @Test
    fun pagesComeFromMemoryWithoutAStoreHonourTheSizeAcrossChunksAndEndEmptyPastTheOldestLine(@TempDir dir: Path) {
        val buffer = ConsoleLogBuffer()
        repeat(3) { buffer.record(it.toLong(), LogLevel.LOG_LEVEL_INFO, "test", "memory $it") }
        // lines = 2 returns the newest two lines, oldest first.
        val memory = page(buffer, lines = 2)
        assertEquals(listOf("memory 1", "memory 2"), memory.linesList.map { it.message })
        // Paging before the oldest line of the last page returns only what is left.
        assertEquals(listOf("memory 0"), page(buffer, before = memory.oldest).linesList.map { it.message })

        val store = ChunkedConsoleLogStore.open(dir.resolve("console.db"), dir.resolve("chunks"))
        buffer.attachConsoleStore(store, "test", "test", "1")
        // 1,005 lines is more than the 1,000 the buffer keeps in memory, so older pages must come
        // from the store.
        repeat(1_005) { buffer.record(it.toLong(), LogLevel.LOG_LEVEL_INFO, "test", "stored $it") }
        val newest = page(buffer, lines = 10)
        assertEquals((995 until 1_005).map { "stored $it" }, newest.linesList.map { it.message })
        // Asking for 2,000 lines returns only the 995 that remain, in one page.
        val older = page(buffer, lines = 2_000, before = newest.oldest)
        assertEquals((0 until 995).map { "stored $it" }, older.linesList.map { it.message })
        // Paging past the oldest stored line gives an empty page rather than an error.
        assertTrue(page(buffer, before = older.oldest).linesList.isEmpty())
        assertTrue(page(buffer, lines = 0).linesList.isEmpty())
        // The session is closed and the store detached with nulls before the store itself is
        // closed.
        buffer.closeConsoleSession(true)
        buffer.attachConsoleStore(null, null, null, null)
        store.close()
    }
}
