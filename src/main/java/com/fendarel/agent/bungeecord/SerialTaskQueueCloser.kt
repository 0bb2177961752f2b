/*
 * Wraps a SerialTaskQueue as a ThrowingRunnable whose run closes it, and exposes the bound close
 * reference through FunctionAdapter so equality and hashing follow the wrapped function.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.agent.shared.util.SerialTaskQueue
import kotlin.jvm.internal.FunctionAdapter

internal class SerialTaskQueueCloser(private val queue: SerialTaskQueue) :
    FendaRelBungeeCord.ThrowingRunnable,
    FunctionAdapter {
    override fun run() {
        queue.close()
    }

    /**
     * Bound references to the same queue's close compare equal, so two closers for one queue are
     * equal.
     */
    override fun getFunctionDelegate(): Function<*> = queue::close

    // Equal to any runnable adapter that wraps the same function reference.
    override fun equals(other: Any?): Boolean =
        other is FendaRelBungeeCord.ThrowingRunnable && other is FunctionAdapter &&
            functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
