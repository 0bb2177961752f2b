package com.fendarel.agent.shared.host

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

/**
 * Host terminal RPC service: shell sessions on the host, started with the default shell that
 * [HostMetadata.defaultShell] reports. The terminal capability is always advertised.
 */
class HostTerminalHandler : RpcBindableService {
    // No method of this service is defined yet.
    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder("fendarel.protocol.HostTerminalService").build()

    // No method keeps anything per session or running, so there is nothing to clean up.
    fun onPeerDisconnect(sessionId: String) {}

    fun shutdown() {}
}
