/*
 * Wraps a ConnectionManager as a ThrowingRunnable whose run starts it, and exposes the bound start
 * reference through FunctionAdapter so equality and hashing follow the wrapped function.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.agent.shared.connection.ConnectionManager
import kotlin.jvm.internal.FunctionAdapter

internal class ConnectionManagerStarter(private val manager: ConnectionManager) :
    FendaRelBungeeCord.ThrowingRunnable,
    FunctionAdapter {
    override fun run() {
        manager.start()
    }

    /**
     * Kotlin bound references to the same receiver and function compare equal, so starters built
     * for the same manager are equal.
     */
    override fun getFunctionDelegate(): Function<*> = manager::start

    // Equal to any runnable adapter that wraps the same function reference.
    override fun equals(other: Any?): Boolean =
        other is FendaRelBungeeCord.ThrowingRunnable && other is FunctionAdapter &&
            functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
