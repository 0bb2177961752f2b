package com.fendarel.agent.shared.analytics

import com.fendarel.agent.shared.FendaRelConfig
import com.fendarel.agent.shared.connection.ConnectionManager
import com.fendarel.agent.shared.store.AudienceAnalyticsStore

/**
 * Enriches recorded login attempts with the IP's geolocation, looked up through the dashboard
 * connection, and writes the result to the audience analytics store. Lookups run asynchronously,
 * because they are started from inside the collector's serial SQL write tasks.
 */
class IpGeoLookupService(
    private val config: FendaRelConfig,
    private val manager: ConnectionManager,
    private val analyticsStore: AudienceAnalyticsStore,
) {
    init {
        TODO("analytics")
    }

    fun enrichLoginAttemptAsync(loginAttemptId: Long, ip: String?): Unit = TODO("analytics")

    fun shutdown(): Unit = TODO("analytics")
}
