package com.fendarel.agent.shared.store

import java.nio.file.Path
import java.sql.Connection

/**
 * The local state DB: one SQLite connection to a file beside config.yml.
 */
class AgentStateStore private constructor(
    private val path: Path,
    private val connection: Connection,
) {
    fun dbPath(): Path = path

    fun close() {
        connection.close()
    }

    companion object {
        fun open(path: Path): AgentStateStore {
            val absolutePath = path.toAbsolutePath()
            return AgentStateStore(absolutePath, openSqliteConnection(absolutePath))
        }
    }
}
