package com.fendarel.agent.shared.host

import com.fendarel.agent.shared.store.AgentTelemetryStore
import com.fendarel.agent.shared.util.FendaRelThreads
import io.github.oshai.kotlinlogging.KotlinLogging
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Discovers the host's public IP address in the background and keeps it in the telemetry store for
 * the server info. Built only when the telemetry store opened, and stopped before that store
 * closes.
 */
class PublicIpDiscoveryService(
    private val telemetryStore: AgentTelemetryStore,
) {
    companion object {
        private val logger = KotlinLogging.logger {}
        private const val DEFAULT_URL = "https://dashboard.fendarel.com/ip"
        private const val URL_PROPERTY = "fendarel.publicIpUrl"
        private const val URL_ENV = "FENDAREL_PUBLIC_IP_URL"
        private const val REFRESH_MINUTES = 60L

        /**
         * The system property, or else the environment variable, replaces the built-in address;
         * blank values are ignored. Read on each start, never saved.
         */
        private fun serviceUrl(): String =
            listOf(System.getProperty(URL_PROPERTY), System.getenv(URL_ENV))
                .firstOrNull { !it.isNullOrBlank() }?.trim() ?: DEFAULT_URL
    }

    private val stopped = CountDownLatch(1)
    private var worker: Thread? = null

    /**
     * The address found by the last successful fetch of this run, or null before the first one.
     */
    @Volatile
    var publicIp: String? = null
        private set

    /**
     * Fetches at once and then every hour on one daemon thread, until [close].
     */
    fun start() {
        val url = URI.create(serviceUrl())
        worker = FendaRelThreads.start("fendarel-public-ip") {
            val client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()
            try {
                do {
                    fetch(client, url)
                } while (!stopped.await(REFRESH_MINUTES, TimeUnit.MINUTES))
            } catch (e: InterruptedException) {
                // close() interrupts a fetch or a wait; the thread ends.
            }
        }
    }

    /**
     * A failed fetch is logged as a warning and keeps the last address, in memory and in the store.
     */
    private fun fetch(client: HttpClient, url: URI) {
        try {
            val request = HttpRequest.newBuilder(url).timeout(Duration.ofSeconds(10)).GET().build()
            val response = client.send(request, HttpResponse.BodyHandlers.ofString())
            val address = response.body().trim()
            check(response.statusCode() == 200 && address.isNotEmpty()) {
                "HTTP ${response.statusCode()} with body \"${address.take(100)}\""
            }
            telemetryStore.savePublicIp(address, System.currentTimeMillis())
            publicIp = address
        } catch (e: InterruptedException) {
            throw e
        } catch (e: Exception) {
            logger.warn { "Public IP discovery from $url failed: $e" }
        }
    }

    /**
     * Stops the thread and waits for it, so nothing is written to the store after this returns.
     */
    fun close() {
        stopped.countDown()
        worker?.let {
            it.interrupt()
            it.join()
        }
    }
}
