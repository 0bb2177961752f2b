package com.fendarel.agent.bungeecord

import com.fendarel.agent.shared.host.HostUserHandler
import kotlin.jvm.internal.FunctionAdapter

/** Supplies a new [HostUserHandler] on each call. */
internal object HostUserHandlerFactory :
    FendaRelBungeeCord.ThrowingSupplier<HostUserHandler>,
    FunctionAdapter {
    override fun get(): HostUserHandler = HostUserHandler()

    /**
     * equals and hashCode compare this reference, so it must name the constructor get() calls.
     */
    override fun getFunctionDelegate(): Function<*> = ::HostUserHandler

    // Equal to any supplier adapter that wraps the same function reference.
    override fun equals(other: Any?): Boolean =
        other is FendaRelBungeeCord.ThrowingSupplier<*> && other is FunctionAdapter &&
            functionDelegate == other.functionDelegate

    /**
     * Hashes only the delegate, matching equals.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
