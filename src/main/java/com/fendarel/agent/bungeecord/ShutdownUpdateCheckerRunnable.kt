package com.fendarel.agent.bungeecord

import com.fendarel.agent.shared.update.UpdateChecker

internal class ShutdownUpdateCheckerRunnable(private val updateChecker: UpdateChecker) :
    FendaRelBungeeCord.ThrowingRunnable {
    override fun run() {
        updateChecker.shutdown()
    }

    // Two runnables are equal when they shut down the same update checker.
    override fun equals(other: Any?): Boolean {
        return other is ShutdownUpdateCheckerRunnable && other.updateChecker == updateChecker
    }

    /**
     * Hashes the same update checker that equals compares, so equal runnables share a hash code.
     */
    override fun hashCode(): Int {
        return updateChecker.hashCode()
    }
}
