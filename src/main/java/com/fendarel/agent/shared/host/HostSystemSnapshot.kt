package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.ServerInfo
import java.lang.management.ManagementFactory

/**
 * Host-wide system metrics for the server info, applied by [HostMetadata.apply] after the disks
 * and the process count are set.
 */
object HostSystemSnapshot {
    /**
     * Sets the system CPU load and the total and free physical memory from the operating system
     * MX bean. On JVMs whose bean is not the com.sun type, the fields are left unset.
     */
    fun applyTo(builder: ServerInfo.Builder) {
        val osBean = ManagementFactory.getOperatingSystemMXBean() as? com.sun.management.OperatingSystemMXBean ?: return
        builder.setSystemCpuLoad(osBean.cpuLoad)
        builder.setTotalPhysicalMemory(osBean.totalMemorySize)
        builder.setFreePhysicalMemory(osBean.freeMemorySize)
    }
}
