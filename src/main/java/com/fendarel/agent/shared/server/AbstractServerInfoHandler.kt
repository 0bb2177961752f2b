package com.fendarel.agent.shared.server

import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.proto.UpdaterStatus
import com.fendarel.agent.shared.host.HostJvmMemoryPressureSnapshot
import com.fendarel.agent.shared.host.PublicIpDiscoveryService
import com.fendarel.agent.shared.store.AgentTelemetryStore
import com.fendarel.agent.shared.util.FendaRelThreads
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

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
    private companion object {
        val logger = KotlinLogging.logger {}
        const val SAMPLE_INTERVAL_SECONDS = 60L
    }

    @Volatile
    private var updaterStatusSupplier: (() -> UpdaterStatus)? = null

    @Volatile
    private var jvmMemoryPressureSnapshotSupplier: (() -> HostJvmMemoryPressureSnapshot?)? = null

    private var sampler: Thread? = null
    private val samplerStopped = CountDownLatch(1)

    abstract fun buildServerInfo(): ServerInfo?

    fun setUpdaterStatusSupplier(supplier: () -> UpdaterStatus) {
        updaterStatusSupplier = supplier
    }

    fun setJvmMemoryPressureSnapshotSupplier(supplier: () -> HostJvmMemoryPressureSnapshot?) {
        jvmMemoryPressureSnapshotSupplier = supplier
    }

    /**
     * A failed build is logged and gives null, so the hello goes without server info.
     */
    fun snapshotForReconnect(): ServerInfo? =
        try {
            buildServerInfo()
        } catch (e: Exception) {
            logger.warn(e) { "Failed to build the server info snapshot" }
            null
        }

    /**
     * Records one stats sample at once and then one a minute, on one daemon thread, until
     * [stopStatsSampler].
     */
    @Synchronized
    fun startStatsSampler() {
        sampler = FendaRelThreads.start("fendarel-server-stats") {
            do {
                recordStatsSample()
            } while (!samplerStopped.await(SAMPLE_INTERVAL_SECONDS, TimeUnit.SECONDS))
        }
    }

    /**
     * Stops the sampler and waits for a sample being written, so the store can close after this.
     */
    @Synchronized
    fun stopStatsSampler() {
        val thread = sampler ?: return
        sampler = null
        samplerStopped.countDown()
        thread.join()
    }

    protected fun jvmMemoryPressureSnapshot(): HostJvmMemoryPressureSnapshot? =
        jvmMemoryPressureSnapshotSupplier?.invoke()

    /**
     * Adds the updater status when a supplier is set, and the public IP once the discovery service
     * has found one.
     */
    protected fun applyAgentMetadata(builder: ServerInfo.Builder) {
        updaterStatusSupplier?.let { builder.setUpdaterStatus(it()) }
        publicIpDiscoveryService?.publicIp?.let(builder::setPublicIp)
    }

    /**
     * A failed sample is logged and the sampler goes on.
     */
    private fun recordStatsSample() {
        try {
            val info = buildServerInfo() ?: return
            telemetryStore.recordServerStats(
                System.currentTimeMillis(),
                info.onlinePlayers,
                info.usedMemory,
                info.maxMemory,
                info.cpuUsage,
            )
        } catch (e: Exception) {
            logger.warn(e) { "Failed to record a server stats sample" }
        }
    }
}
