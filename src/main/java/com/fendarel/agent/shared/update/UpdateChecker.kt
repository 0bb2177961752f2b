package com.fendarel.agent.shared.update

import com.fendarel.agent.proto.UpdaterStatus
import io.github.oshai.kotlinlogging.KLogger

/**
 * Checks for new agent versions, either only reporting them or, in auto-update mode, also
 * downloading them through the platform's update strategy. It runs even without an agent key, so
 * update checks keep working on an unconfigured proxy; its state is reported in the server info.
 */
class UpdateChecker(
    private val logger: KLogger,
    private val strategy: UpdateStrategy,
) {
    /** The checker's current state, as the updater status sent with the server info. */
    interface StateBus {
        fun toProto(): UpdaterStatus
    }

    init {
        TODO("updates")
    }

    /** The version downloaded and waiting for a restart, or null while none has been downloaded. */
    val downloadedVersion: String?
        get() = TODO("updates")

    fun start(): Unit = TODO("updates")

    fun startVersionCheckOnly(): Unit = TODO("updates")

    /** False covers both a check already queued and a checker that cannot check right now. */
    fun scheduleImmediateCheck(): Boolean = TODO("updates")

    fun stateBus(): StateBus = TODO("updates")

    fun close(): Unit = TODO("updates")

    fun shutdown(): Unit = TODO("updates")
}
