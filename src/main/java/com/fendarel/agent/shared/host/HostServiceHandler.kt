package com.fendarel.agent.shared.host

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

/**
 * Host service RPC service: the system services on the host. The services capability is advertised
 * only when the handler reports itself available.
 */
class HostServiceHandler : RpcBindableService {
    companion object {
        // No system service integration is served yet, so the capability is not advertised.
        fun isAvailable(): Boolean = false
    }

    init {
        TODO("host services")
    }

    override fun bindService(): RpcServiceDefinition = TODO("host services")
}
