package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.store.AgentStateStore
import java.io.File

/**
 * Database RPC service: gives the dashboard access to the databases of the server under the given
 * server root (the proxy's working directory), with its own state kept in the local state DB. The
 * databases capability is advertised when this handler registers.
 */
class DatabaseHandler(
    private val stateStore: AgentStateStore,
    private val serverRoot: File,
) : RpcBindableService {
    // No method of this service is defined yet.
    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder("fendarel.protocol.DatabaseService").build()
}
