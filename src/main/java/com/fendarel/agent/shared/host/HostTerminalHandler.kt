package com.fendarel.agent.shared.host

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

/**
 * Host terminal RPC service: shell sessions on the host, started with the default shell that
 * [HostMetadata.defaultShell] reports. Subscriptions are kept per session and cleaned up when that
 * session disconnects. The terminal capability is always advertised.
 */
class HostTerminalHandler : RpcBindableService {
    init {
        TODO("host services")
    }

    override fun bindService(): RpcServiceDefinition = TODO("host services")

    fun onPeerDisconnect(sessionId: String): Unit = TODO("host services")

    fun shutdown(): Unit = TODO("host services")
}
