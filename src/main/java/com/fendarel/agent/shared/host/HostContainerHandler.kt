package com.fendarel.agent.shared.host

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.rpc.RpcStreamManager

/**
 * Host container RPC service: lists and streams the containers on the host. Subscriptions are kept
 * per session and cleaned up when that session disconnects. The containers capability is advertised
 * only when the container integration is available.
 */
class HostContainerHandler(
    private val streamManager: RpcStreamManager,
) : RpcBindableService {
    companion object {
        // No container integration is served yet, so the capability is not advertised.
        fun isContainerIntegrationAvailable(): Boolean = false
    }

    init {
        TODO("host services")
    }

    override fun bindService(): RpcServiceDefinition = TODO("host services")

    fun onPeerDisconnect(sessionId: String): Unit = TODO("host services")

    fun shutdown(): Unit = TODO("host services")
}
