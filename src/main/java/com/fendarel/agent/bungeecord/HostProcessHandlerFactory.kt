package com.fendarel.agent.bungeecord

import com.fendarel.agent.shared.host.HostProcessHandler
import kotlin.jvm.internal.FunctionAdapter

/** Supplies a new [HostProcessHandler] on each call. */
internal object HostProcessHandlerFactory :
    FendaRelBungeeCord.ThrowingSupplier<HostProcessHandler>,
    FunctionAdapter {
    override fun get(): HostProcessHandler = HostProcessHandler()

    /**
     * equals and hashCode compare this reference, so it must name the same constructor that get()
     * calls.
     */
    override fun getFunctionDelegate(): Function<*> = ::HostProcessHandler

    // Equal to any supplier adapter that wraps the same function reference.
    override fun equals(other: Any?): Boolean =
        other is FendaRelBungeeCord.ThrowingSupplier<*> && other is FunctionAdapter &&
            functionDelegate == other.functionDelegate

    /**
     * Hashes only the delegate, matching equals.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
