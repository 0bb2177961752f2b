/*
 * Opens a SQLite connection to the telemetry file and makes sure its two tables exist. It then
 * writes to them: a single-row public_ip table holding the latest discovered address, and an
 * append-only server_stats table of samples. open turns the path absolute before connecting, so
 * dbPath reports the absolute form. Both writers are synchronized on the store instance, so an IP
 * save and a stats sample never use the connection at the same time. close takes no lock, so it
 * does not wait for a write in progress.
 */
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
    /**
     * Runs on every construction; CREATE TABLE IF NOT EXISTS leaves existing tables and rows
     * untouched, so reopening an existing file keeps its history.
     */
    init {
        connection.createStatement().use { statement ->
            statement.executeUpdate(
                "CREATE TABLE IF NOT EXISTS public_ip (id INTEGER PRIMARY KEY CHECK (id = 1), " +
                    "address TEXT NOT NULL, discovered_at INTEGER NOT NULL)",
            )
            statement.executeUpdate(
                "CREATE TABLE IF NOT EXISTS server_stats (sampled_at INTEGER NOT NULL, " +
                    "online_players INTEGER NOT NULL, used_memory INTEGER NOT NULL, " +
                    "max_memory INTEGER NOT NULL, cpu_usage REAL NOT NULL)",
            )
        }
    }

    fun dbPath(): Path = path

    /**
     * Keeps one public IP row, replaced by each discovery.
     */
    @Synchronized
    fun savePublicIp(address: String, discoveredAt: Long) {
        // The CHECK (id = 1) constraint and the fixed id 1 make INSERT OR REPLACE overwrite the
        // one row instead of adding more; saving one address and then another leaves only the
        // second.
        connection.prepareStatement("INSERT OR REPLACE INTO public_ip (id, address, discovered_at) VALUES (1, ?, ?)").use {
            it.setString(1, address)
            it.setLong(2, discoveredAt)
            it.executeUpdate()
        }
    }

    /**
     * Appends one sample of the server's figures; memory in bytes, CPU usage as a 0 to 1 load.
     */
    @Synchronized
    fun recordServerStats(sampledAt: Long, onlinePlayers: Int, usedMemory: Long, maxMemory: Long, cpuUsage: Double) {
        // Nothing is pruned here, so the table grows by one row per call.
        connection.prepareStatement(
            "INSERT INTO server_stats (sampled_at, online_players, used_memory, max_memory, cpu_usage) VALUES (?, ?, ?, ?, ?)",
        ).use {
            it.setLong(1, sampledAt)
            it.setInt(2, onlinePlayers)
            it.setLong(3, usedMemory)
            it.setLong(4, maxMemory)
            it.setDouble(5, cpuUsage)
            it.executeUpdate()
        }
    }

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
