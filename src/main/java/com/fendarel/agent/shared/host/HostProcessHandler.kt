package com.fendarel.agent.shared.host

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

/**
 * Host process RPC service: the processes running on the host. The processes capability is always
 * advertised.
 */
class HostProcessHandler : RpcBindableService {
    // No method of this service is defined yet.
    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder("fendarel.protocol.HostProcessService").build()
}
