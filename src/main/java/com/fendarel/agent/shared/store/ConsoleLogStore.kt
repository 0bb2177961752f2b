package com.fendarel.agent.shared.store

/**
 * Persistent storage for collected console lines.
 */
interface ConsoleLogStore {
    fun close()
}
