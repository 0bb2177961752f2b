package com.fendarel.agent.shared.host

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.rpc.RpcStreamManager
import java.io.File

/**
 * Host container RPC service: lists and streams the containers on the host. The containers
 * capability is advertised only when the container integration is available.
 */
class HostContainerHandler(
    private val streamManager: RpcStreamManager,
) : RpcBindableService {
    companion object {
        // Docker's socket or its command-line client is on the host.
        fun isContainerIntegrationAvailable(): Boolean =
            File("/var/run/docker.sock").exists() || HostTools.find("docker") != null
    }

    // No method of this service is defined yet.
    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder("fendarel.protocol.HostContainerService").build()

    // No method keeps anything per session or running, so there is nothing to clean up.
    fun onPeerDisconnect(sessionId: String) {}

    fun shutdown() {}
}
