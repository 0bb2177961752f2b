package com.fendarel.agent.shared.host

import java.lang.management.ManagementFactory
import java.lang.management.MemoryMXBean

/**
 * JVM diagnostics part of the server service, and the source of the JVM memory pressure snapshot
 * that goes into each server info. It is created on its own, outside the server info registration,
 * so it is kept and later shut down even if that registration fails.
 */
class HostJvmDiagnosticsHandler {
    @Volatile
    private var memoryBean: MemoryMXBean? = ManagementFactory.getMemoryMXBean()

    /**
     * The heap figures of the JVM's memory MX bean, or null once the handler is shut down.
     */
    fun memoryPressureSnapshot(): HostJvmMemoryPressureSnapshot? {
        val heap = memoryBean?.heapMemoryUsage ?: return null
        return HostJvmMemoryPressureSnapshot(heap.used, heap.max)
    }

    /**
     * Releases the MX bean; later snapshots are null.
     */
    fun shutdown() {
        memoryBean = null
    }
}
