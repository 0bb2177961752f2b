package com.fendarel.agent.shared.server

import com.fendarel.agent.shared.host.HostJvmDiagnosticsHandler
import com.fendarel.agent.shared.host.HostRuntimeDetailsHandler
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

/**
 * The server RPC service, bound as one service from its three parts: the server info handler, the
 * host runtime details and the JVM diagnostics. The protocol defines no method for it yet, so the
 * bound service has none.
 */
class CompositeServerService(
    private val serverInfo: AbstractServerInfoHandler,
    private val runtimeDetails: HostRuntimeDetailsHandler,
    private val jvmDiagnostics: HostJvmDiagnosticsHandler,
) : RpcBindableService {
    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME).build()

    companion object {
        const val SERVICE_NAME = "fendarel.protocol.ServerService"
    }
}
