package com.fendarel.agent.bungeecord

import com.fendarel.agent.shared.host.HostServiceHandler
import kotlin.jvm.internal.FunctionAdapter

/** Supplies a new [HostServiceHandler] on each call. */
internal object HostServiceHandlerFactory :
    FendaRelBungeeCord.ThrowingSupplier<HostServiceHandler>,
    FunctionAdapter {
    override fun get(): HostServiceHandler = HostServiceHandler()

    /**
     * equals and hashCode compare this reference, so it must name the same constructor that get()
     * calls.
     */
    override fun getFunctionDelegate(): Function<*> = ::HostServiceHandler

    // Equal to any supplier adapter that wraps the same function reference.
    override fun equals(other: Any?): Boolean =
        other is FendaRelBungeeCord.ThrowingSupplier<*> && other is FunctionAdapter &&
            functionDelegate == other.functionDelegate

    /**
     * Hashes only the delegate, matching equals.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
