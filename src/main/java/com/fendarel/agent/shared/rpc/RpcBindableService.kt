package com.fendarel.agent.shared.rpc

/**
 * A service the dispatcher can serve. Each call of [bindService] describes the same methods, so the
 * dispatcher binds a service once, when it is registered.
 */
interface RpcBindableService {
    fun bindService(): RpcServiceDefinition
}
