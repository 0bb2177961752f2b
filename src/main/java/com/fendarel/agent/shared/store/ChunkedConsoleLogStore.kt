package com.fendarel.agent.shared.store

import java.nio.file.Path

/**
 * Console log store that keeps its index in an SQLite DB and the lines in chunk files.
 */
class ChunkedConsoleLogStore private constructor() : ConsoleLogStore {
    override fun close() {
        TODO("console")
    }

    companion object {
        fun open(dbPath: Path, chunksPath: Path): ConsoleLogStore = TODO("console")
    }
}
