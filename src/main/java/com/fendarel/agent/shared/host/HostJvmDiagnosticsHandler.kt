package com.fendarel.agent.shared.host

/**
 * JVM diagnostics part of the server service, and the source of the JVM memory pressure snapshot
 * that goes into each server info. It is created on its own, outside the server info registration,
 * so it is kept and later shut down even if that registration fails.
 */
class HostJvmDiagnosticsHandler {
    fun memoryPressureSnapshot(): HostJvmMemoryPressureSnapshot? = TODO("server info")

    fun shutdown(): Unit = TODO("server info")
}
