package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.HostUserServiceRpc

/**
 * Host user service implementation: streams the host's user accounts and creates, deletes,
 * disables and enables them. The users capability is advertised only when the handler reports
 * itself available.
 */
class HostUserHandler : HostUserServiceRpc.HostUserServiceImplBase() {
    companion object {
        // No host user administration is served yet, so the capability is not advertised.
        fun isAvailable(): Boolean = false
    }

    init {
        TODO("host services")
    }
}
