package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.store.AgentStateStore
import com.fendarel.agent.shared.update.UpdateChecker

/**
 * Updater RPC service over the agent's update checker. Registered only when an update checker
 * exists; the state store may be null when the local state DB failed to open. The protocol defines
 * no method for it yet, so it binds the service name alone.
 */
class UpdaterHandler(
    private val checker: UpdateChecker,
    private val stateStore: AgentStateStore?,
) : RpcBindableService {
    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME).build()

    private companion object {
        const val SERVICE_NAME = "fendarel.protocol.UpdaterService"
    }
}
