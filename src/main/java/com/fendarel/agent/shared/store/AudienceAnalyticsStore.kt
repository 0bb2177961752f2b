package com.fendarel.agent.shared.store

import com.fendarel.agent.shared.server.PlayerOriginEnricher
import java.nio.file.Path

/**
 * The local audience analytics DB: player sessions, denied logins and activity, kept in the
 * telemetry DB file.
 */
class AudienceAnalyticsStore private constructor() {
    /**
     * A recorded player session. loginAttemptId names the login attempt row that IP geo
     * enrichment updates.
     */
    class Session(val loginAttemptId: Long)

    fun setDebugInformation(enabled: Boolean) {
        TODO("analytics")
    }

    fun setConsoleLogStore(store: ConsoleLogStore?) {
        TODO("analytics")
    }

    fun playerOriginEnricher(): PlayerOriginEnricher = TODO("analytics")

    fun beginPlayerSession(
        playerUuid: String,
        playerName: String,
        loginAt: Long,
        rawHost: String?,
        protocolVersion: Int?,
    ): Session = TODO("analytics")

    /**
     * Returns the id of the recorded login attempt.
     */
    fun recordDeniedLogin(
        playerUuid: String,
        playerName: String,
        loggedAt: Long,
        rawHost: String?,
        reason: String?,
        protocolVersion: Int?,
    ): Long = TODO("analytics")

    fun endPlayerSession(
        playerUuid: String,
        playerName: String,
        timestamp: Long,
        reason: String,
        preserveClientRaw: Boolean,
    ) {
        TODO("analytics")
    }

    fun recordPlayerActivity(
        playerUuid: String,
        playerName: String,
        timestamp: Long,
        activityType: String,
        activityTarget: String,
        server: String,
        commandRoot: String?,
        activityCount: Int,
    ) {
        TODO("analytics")
    }

    fun close() {
        TODO("analytics")
    }

    companion object {
        fun open(path: Path): AudienceAnalyticsStore = TODO("analytics")
    }
}
