package com.fendarel.agent.bungeecord

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import kotlin.jvm.internal.FunctionAdapter

/** Registers each accepted service with the [RpcServiceDispatcher]. */
internal class ServiceRegistrar(private val dispatcher: RpcServiceDispatcher) :
    FendaRelBungeeCord.ThrowingConsumer<RpcBindableService>,
    FunctionAdapter {
    override fun accept(service: RpcBindableService) {
        dispatcher.registerService(service)
    }

    /**
     * Bound to dispatcher, so adapters over different dispatchers compare unequal; it must name
     * the method accept calls.
     */
    override fun getFunctionDelegate(): Function<*> = dispatcher::registerService

    // Equal to any consumer adapter that wraps the same function reference.
    override fun equals(other: Any?): Boolean =
        other is FendaRelBungeeCord.ThrowingConsumer<*> && other is FunctionAdapter &&
            functionDelegate == other.functionDelegate

    /**
     * Hashes only the delegate, matching equals.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
