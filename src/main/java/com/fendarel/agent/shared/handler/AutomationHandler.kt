package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.automation.AutomationService
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.store.AgentStateStore

/**
 * Automation RPC service: lets the dashboard manage the automations kept in the local state DB,
 * which the automation service runs as shell or proxy console commands. Registered only when the
 * automation service started, which in turn needs the console RPC handler.
 */
class AutomationHandler(
    private val stateStore: AgentStateStore,
    private val service: AutomationService,
) : RpcBindableService {
    // No method of this service is defined yet.
    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder("fendarel.protocol.AutomationService").build()
}
