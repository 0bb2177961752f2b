package com.fendarel.agent.shared.store

import java.nio.file.Path

/**
 * Every local store lives beside config.yml, in the plugin's data folder.
 */
object AgentPaths {
    private const val STATE_DB_FILE = "fendarel-state.db"
    private const val TELEMETRY_DB_FILE = "fendarel-telemetry.db"
    private const val CONSOLE_DB_FILE = "fendarel-console.db"
    private const val CONSOLE_CHUNKS_DIR = "console-chunks"

    fun resolveStateDbPath(configPath: Path): Path = configPath.resolveSibling(STATE_DB_FILE)

    /**
     * The telemetry store and the audience analytics store share this file.
     */
    fun resolveTelemetryDbPath(configPath: Path): Path = configPath.resolveSibling(TELEMETRY_DB_FILE)

    fun resolveConsoleDbPath(configPath: Path): Path = configPath.resolveSibling(CONSOLE_DB_FILE)

    fun resolveConsoleChunksPath(configPath: Path): Path = configPath.resolveSibling(CONSOLE_CHUNKS_DIR)
}
