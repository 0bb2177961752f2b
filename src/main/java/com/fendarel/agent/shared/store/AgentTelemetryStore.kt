package com.fendarel.agent.shared.store

import java.nio.file.Path
import java.sql.Connection

/**
 * The local telemetry DB: one SQLite connection to a file beside config.yml.
 */
class AgentTelemetryStore private constructor(
    private val path: Path,
    private val connection: Connection,
) {
    fun dbPath(): Path = path

    fun close() {
        connection.close()
    }

    companion object {
        fun open(path: Path): AgentTelemetryStore {
            val absolutePath = path.toAbsolutePath()
            return AgentTelemetryStore(absolutePath, openSqliteConnection(absolutePath))
        }
    }
}
