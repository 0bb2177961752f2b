package com.fendarel.agent.shared.host

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import java.io.File

/**
 * Host service RPC service: the system services on the host. The services capability is advertised
 * only when the handler reports itself available.
 */
class HostServiceHandler : RpcBindableService {
    companion object {
        // A host booted with systemd (it creates /run/systemd/system) that has systemctl.
        fun isAvailable(): Boolean = File("/run/systemd/system").isDirectory && HostTools.find("systemctl") != null
    }

    // No method of this service is defined yet.
    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder("fendarel.protocol.HostServiceService").build()
}
