package com.fendarel.agent.shared.host

import com.fendarel.agent.shared.store.AgentTelemetryStore

/**
 * Discovers the host's public IP address in the background and keeps it in the telemetry store for
 * the server info. Built only when the telemetry store opened, and stopped before that store
 * closes.
 */
class PublicIpDiscoveryService(
    private val telemetryStore: AgentTelemetryStore,
) {
    fun start(): Unit = TODO("server info")

    fun close(): Unit = TODO("server info")
}
