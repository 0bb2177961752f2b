/*
 * Wraps a ConsoleLogHandle as a ThrowingRunnable whose run detaches it, and exposes the bound
 * detach reference as the FunctionAdapter delegate that drives equality and hashing.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.agent.shared.log.ConsoleLogHandle
import kotlin.jvm.internal.FunctionAdapter

internal class ConsoleLogHandleDetacher(private val handle: ConsoleLogHandle) :
    FendaRelBungeeCord.ThrowingRunnable,
    FunctionAdapter {
    override fun run() {
        handle.detach()
    }

    override fun getFunctionDelegate(): Function<*> = handle::detach

    // Equal to any runnable adapter that wraps the same function reference.
    override fun equals(other: Any?): Boolean =
        other is FendaRelBungeeCord.ThrowingRunnable && other is FunctionAdapter &&
            functionDelegate == other.functionDelegate

    /**
     * Hashes the delegate, matching equals, so detachers for the same handle hash alike.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
