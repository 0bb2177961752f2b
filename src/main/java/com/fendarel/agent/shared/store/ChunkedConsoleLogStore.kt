/*
 * Stores console lines per session as length-delimited protobuf records in numbered chunk files,
 * with an SQLite index of sessions and chunk start cursors. append writes through the single open
 * chunk and hands out consecutive cursors from nextCursor, starting a new chunk row and file when
 * the session changes or the chunk is full. readPage walks chunk rows back from a cursor and
 * rebuilds lines from their files. The public methods synchronize on the store, so the open chunk
 * and the cursor counter change only under that lock.
 */
package com.fendarel.agent.shared.store

import com.fendarel.agent.proto.ConsoleEntry
import com.fendarel.agent.proto.ConsoleHistoryResult
import java.io.IOException
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.sql.Connection
import java.sql.Statement

/**
 * Console log store that keeps its index in an SQLite DB and the lines in chunk files.
 *
 * A chunk file holds up to CHUNK_LINES length-delimited ConsoleEntry messages of one session. The DB
 * records the sessions and, for each chunk, its session and the cursor of its first line; a line's
 * cursor is that first cursor plus its position in the chunk. Each opening writes to new chunks.
 */
class ChunkedConsoleLogStore private constructor(
    private val connection: Connection,
    private val chunksPath: Path,
) : ConsoleLogStore {
    /**
     * Starts at 1 in an empty store; init restores it from the newest chunk.
     */
    private var nextCursor = 1L
    /**
     * Null until the first append after opening, so new lines never go into an older chunk file.
     */
    private var chunk: OpenChunk? = null

    private class OpenChunk(val sessionId: Long, val out: OutputStream) {
        var lines = 0
    }

    init {
        connection.createStatement().use { statement ->
            statement.executeUpdate(CREATE_SESSIONS)
            statement.executeUpdate(CREATE_CHUNKS)
            statement.executeQuery("SELECT id, first_cursor FROM console_chunks ORDER BY id DESC LIMIT 1").use { rows ->
                if (rows.next()) {
                    // The newest chunk holds the highest cursors. With first_cursor 2001 and 340
                    // whole lines in its file, the next cursor is 2341; a line cut short is not
                    // counted, so its cursor is given out again.
                    nextCursor = rows.getLong(2) + readChunk(rows.getLong(1)).size
                }
            }
        }
    }

    @Synchronized
    override fun openSession(platform: String?, runtime: String?, serverVersion: String?): Long =
        insert(
            "INSERT INTO console_sessions (platform, runtime, server_version, started_at) VALUES (?, ?, ?, ?)",
            platform, runtime, serverVersion, System.currentTimeMillis(),
        )

    @Synchronized
    override fun closeSession(sessionId: Long, cleanShutdown: Boolean) {
        connection.prepareStatement(
            "UPDATE console_sessions SET ended_at = ?, clean_shutdown = ? WHERE id = ? AND ended_at IS NULL",
        ).use { update ->
            update.setLong(1, System.currentTimeMillis())
            update.setBoolean(2, cleanShutdown)
            update.setLong(3, sessionId)
            update.executeUpdate()
        }
    }

    @Synchronized
    override fun append(sessionId: Long, entry: ConsoleEntry): Long {
        // A line from another session starts a new chunk even when the current one is nearly
        // empty.
        val current = chunk?.takeIf { it.sessionId == sessionId && it.lines < CHUNK_LINES } ?: openChunk(sessionId)
        entry.writeDelimitedTo(current.out)
        current.lines++
        return nextCursor++
    }

    /**
     * Reads the chunks that start before the cursor, newest first, until the page is full.
     */
    @Synchronized
    override fun readPage(before: Long, maxLines: Int): ConsoleHistoryResult {
        val page = ArrayDeque<ConsoleEntry>()
        var oldest = 0L
        connection.prepareStatement(
            "SELECT id, first_cursor FROM console_chunks WHERE first_cursor < ? ORDER BY id DESC",
        ).use { query ->
            query.setLong(1, before)
            query.executeQuery().use { rows ->
                while (page.size < maxLines && rows.next()) {
                    val first = rows.getLong(2)
                    val lines = readChunk(rows.getLong(1))
                    // For a chunk starting at 1001 with 1000 lines and before 1051, index starts
                    // at 49, the line with cursor 1050. A chunk wholly older than before starts at
                    // its last line.
                    var index = minOf(lines.size.toLong(), before - first).toInt() - 1
                    while (index >= 0 && page.size < maxLines) {
                        // Adding at the front while walking backwards keeps the page oldest first
                        // across chunks.
                        page.addFirst(lines[index])
                        // Ends as the cursor of the earliest line on the page, or stays 0 when the
                        // page is empty.
                        oldest = first + index
                        index--
                    }
                }
            }
        }
        return ConsoleHistoryResult.newBuilder().addAllLines(page).setOldest(oldest).build()
    }

    @Synchronized
    override fun close() {
        try {
            // If closing the stream throws, the finally still clears the chunk and closes the
            // connection.
            chunk?.out?.close()
        } finally {
            chunk = null
            connection.close()
        }
    }

    private fun openChunk(sessionId: Long): OpenChunk {
        // Closing and dropping the previous stream first means a failed insert or file open leaves
        // no closed chunk to write to.
        chunk?.out?.close()
        chunk = null
        // The chunk starts at the cursor the next append returns, and its row id names its file.
        val id = insert("INSERT INTO console_chunks (session_id, first_cursor) VALUES (?, ?)", sessionId, nextCursor)
        val out = Files.newOutputStream(chunkFile(id), StandardOpenOption.CREATE, StandardOpenOption.APPEND)
        return OpenChunk(sessionId, out).also { chunk = it }
    }

    /**
     * The whole lines of a chunk; a line cut short (the process died while writing it) ends it.
     */
    private fun readChunk(id: Long): List<ConsoleEntry> {
        val lines = ArrayList<ConsoleEntry>()
        try {
            Files.newInputStream(chunkFile(id)).buffered().use { input ->
                while (true) {
                    // A missing file or a truncated record throws IOException, which is caught, so
                    // the lines read so far are returned.
                    lines += ConsoleEntry.parseDelimitedFrom(input) ?: break
                }
            }
        } catch (_: IOException) {
        }
        return lines
    }

    private fun chunkFile(id: Long): Path = chunksPath.resolve("$id.chunk")

    /**
     * Binds the values to the placeholders in order from parameter 1 and returns the new row's
     * generated id.
     */
    private fun insert(sql: String, vararg values: Any?): Long =
        connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS).use { insert ->
            values.forEachIndexed { index, value -> insert.setObject(index + 1, value) }
            insert.executeUpdate()
            insert.generatedKeys.use { keys ->
                keys.next()
                keys.getLong(1)
            }
        }

    companion object {
        private const val CHUNK_LINES = 1000

        private const val CREATE_SESSIONS =
            "CREATE TABLE IF NOT EXISTS console_sessions (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, platform TEXT, runtime TEXT, server_version TEXT, " +
                "started_at INTEGER NOT NULL, ended_at INTEGER, clean_shutdown INTEGER)"

        private const val CREATE_CHUNKS =
            "CREATE TABLE IF NOT EXISTS console_chunks (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "session_id INTEGER NOT NULL REFERENCES console_sessions (id), first_cursor INTEGER NOT NULL)"

        fun open(dbPath: Path, chunksPath: Path): ConsoleLogStore {
            // The chunk directory exists before the constructor reads any chunk file.
            val chunks = Files.createDirectories(chunksPath.toAbsolutePath())
            return ChunkedConsoleLogStore(openSqliteConnection(dbPath.toAbsolutePath()), chunks)
        }
    }
}
