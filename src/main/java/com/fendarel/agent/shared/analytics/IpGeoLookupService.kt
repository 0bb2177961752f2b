package com.fendarel.agent.shared.analytics

import com.fendarel.agent.proto.Geo
import com.fendarel.agent.proto.IpGeoLookupRequest
import com.fendarel.agent.proto.IpGeoLookupResponse
import com.fendarel.agent.shared.FendaRelConfig
import com.fendarel.agent.shared.connection.ConnectionManager
import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import com.fendarel.agent.shared.util.SerialTaskQueue
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.runBlocking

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
    private companion object {
        val logger = KotlinLogging.logger {}
        val METHOD_LOOKUP_IP = RpcMethodDescriptor.create(
            Geo.getDescriptor().findServiceByName("AgentGeoService"),
            "LookupIp",
            IpGeoLookupRequest.getDefaultInstance(),
            IpGeoLookupResponse.getDefaultInstance(),
        )

        /**
         * How often a lookup checks whether the dashboard has accepted the connection yet.
         */
        const val CONNECTION_POLL_MILLIS = 200L
    }

    /**
     * The lookups' own thread; a failed lookup is logged there and leaves the row as it is.
     */
    private val lookups = SerialTaskQueue(
        threadName = "fendarel-ip-geo-lookups",
        logger = logger,
        failureMessage = "IP geo lookup failed",
    )

    /**
     * Returns at once. A null or blank ip is not looked up, and an address the dashboard does not
     * know leaves the row without origin.
     */
    fun enrichLoginAttemptAsync(loginAttemptId: Long, ip: String?) {
        if (ip.isNullOrBlank()) return
        lookups.submit {
            // Players seeded at startup are recorded before the dashboard accepts the connection, so
            // a lookup waits for it up to the call timeout; after that the call fails and is logged.
            val deadline = System.currentTimeMillis() + RpcCallOptions.DEFAULT.timeoutMillis
            while (!manager.isConnected() && System.currentTimeMillis() < deadline) {
                Thread.sleep(CONNECTION_POLL_MILLIS)
            }
            val answer = runBlocking {
                RpcClientCalls.asyncUnaryCall(
                    manager,
                    METHOD_LOOKUP_IP,
                    IpGeoLookupRequest.newBuilder().setIp(ip).build(),
                    RpcCallOptions.DEFAULT,
                )
            }
            if (answer != null && answer.found) {
                analyticsStore.setLoginAttemptOrigin(loginAttemptId, answer.countryCode, answer.country, answer.region, answer.city)
            }
        }
    }

    fun shutdown() {
        lookups.close()
    }
}
