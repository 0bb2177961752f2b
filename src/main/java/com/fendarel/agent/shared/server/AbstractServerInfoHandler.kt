package com.fendarel.agent.shared.server

import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.proto.UpdaterStatus
import com.fendarel.agent.shared.host.HostJvmMemoryPressureSnapshot
import com.fendarel.agent.shared.host.PublicIpDiscoveryService
import com.fendarel.agent.shared.store.AgentTelemetryStore

/**
 * Base of the platform's server info handler. The subclass builds a full snapshot of the server;
 * this class adds the agent metadata (updater status, public IP), hands out the JVM memory pressure
 * snapshot, gives the connection manager a fresh snapshot on each reconnect, and runs the stats
 * sampler over the telemetry store.
 */
abstract class AbstractServerInfoHandler(
    private val telemetryStore: AgentTelemetryStore,
    private val publicIpDiscoveryService: PublicIpDiscoveryService?,
) {
    abstract fun buildServerInfo(): ServerInfo?

    fun setUpdaterStatusSupplier(supplier: () -> UpdaterStatus): Unit = TODO("server info")

    fun setJvmMemoryPressureSnapshotSupplier(supplier: () -> HostJvmMemoryPressureSnapshot?): Unit =
        TODO("server info")

    fun snapshotForReconnect(): ServerInfo? = TODO("server info")

    fun startStatsSampler(): Unit = TODO("server info")

    fun stopStatsSampler(): Unit = TODO("server info")

    protected fun jvmMemoryPressureSnapshot(): HostJvmMemoryPressureSnapshot? = TODO("server info")

    protected fun applyAgentMetadata(builder: ServerInfo.Builder): Unit = TODO("server info")
}
