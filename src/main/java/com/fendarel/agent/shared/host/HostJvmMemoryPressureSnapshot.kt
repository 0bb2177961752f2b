package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.ServerInfo

/**
 * A sample of the JVM's memory pressure, written onto a server info builder by
 * [HostMetadata.apply]. Without a snapshot, the memory pressure fields are left as the builder
 * has them.
 */
class HostJvmMemoryPressureSnapshot(
    val heapUsedBytes: Long,
    val heapMaxBytes: Long,
) {
    /**
     * Replaces the used and max memory figures. The MX bean reports an undefined heap maximum as
     * -1; the builder's max memory is then kept.
     */
    fun applyTo(builder: ServerInfo.Builder) {
        builder.setUsedMemory(heapUsedBytes)
        if (heapMaxBytes >= 0) {
            builder.setMaxMemory(heapMaxBytes)
        }
    }
}
