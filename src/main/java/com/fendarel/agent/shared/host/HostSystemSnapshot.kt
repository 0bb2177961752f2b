package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.ServerInfo

/**
 * Host-wide system metrics for the server info, applied by [HostMetadata.apply] after the disks
 * and the process count are set.
 */
object HostSystemSnapshot {
    fun applyTo(builder: ServerInfo.Builder): Unit = TODO("server info")
}
