package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.ServerInfo

/**
 * A sample of the JVM's memory pressure, written onto a server info builder by
 * [HostMetadata.apply]. Without a snapshot, the memory pressure fields are left as the builder
 * has them.
 */
class HostJvmMemoryPressureSnapshot {
    fun applyTo(builder: ServerInfo.Builder): Unit = TODO("server info")
}
