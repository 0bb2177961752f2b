package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.store.AgentStateStore

/**
 * Plugin link RPC service, with its links kept in the local state DB. Registered only when the
 * state DB opened.
 */
class PluginLinkHandler(
    private val stateStore: AgentStateStore,
) : RpcBindableService {
    // No method of this service is defined yet.
    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder("fendarel.protocol.PluginLinkService").build()
}
