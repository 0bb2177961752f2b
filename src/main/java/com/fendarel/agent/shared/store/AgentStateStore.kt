package com.fendarel.agent.shared.store

import org.sqlite.SQLiteDataSource
import java.nio.file.Files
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
        /**
         * Creates the parent directory when needed. The SQLite file itself is created on first
         * open.
         */
        fun open(path: Path): AgentStateStore {
            val absolutePath = path.toAbsolutePath()
            absolutePath.parent?.let { Files.createDirectories(it) }
            // The data source hands the URL straight to the driver, so no DriverManager lookup
            // through the plugin's class loader is needed.
            val connection = SQLiteDataSource().apply { url = "jdbc:sqlite:$absolutePath" }.connection
            return AgentStateStore(absolutePath, connection)
        }
    }
}
