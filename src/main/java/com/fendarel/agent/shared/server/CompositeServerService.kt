package com.fendarel.agent.shared.server

import com.fendarel.agent.shared.host.HostJvmDiagnosticsHandler
import com.fendarel.agent.shared.host.HostRuntimeDetailsHandler
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

/**
 * The server RPC service, bound as one service from its three parts: the server info handler, the
 * host runtime details and the JVM diagnostics.
 */
class CompositeServerService(
    private val serverInfo: AbstractServerInfoHandler,
    private val runtimeDetails: HostRuntimeDetailsHandler,
    private val jvmDiagnostics: HostJvmDiagnosticsHandler,
) : RpcBindableService {
    init {
        TODO("server info")
    }

    override fun bindService(): RpcServiceDefinition = TODO("server info")
}
