package com.fendarel.agent.shared.store

import com.fendarel.agent.proto.ConsoleEntry
import com.fendarel.agent.proto.ConsoleHistoryResult

/**
 * Persistent storage for collected console lines.
 */
interface ConsoleLogStore {
    /**
     * Records a new console session and returns its id.
     */
    fun openSession(platform: String?, runtime: String?, serverVersion: String?): Long

    /**
     * Records the end of the session; only the first call for a session counts.
     */
    fun closeSession(sessionId: Long, cleanShutdown: Boolean)

    /**
     * Stores the line in the session and returns its cursor; later lines get larger cursors.
     */
    fun append(sessionId: Long, entry: ConsoleEntry): Long

    /**
     * At most maxLines of the stored lines older than the cursor before, oldest first.
     */
    fun readPage(before: Long, maxLines: Int): ConsoleHistoryResult

    fun close()
}
