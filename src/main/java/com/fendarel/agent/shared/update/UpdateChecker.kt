package com.fendarel.agent.shared.update

import com.fendarel.agent.proto.UpdaterStatus
import com.fendarel.agent.shared.BuildInfo
import com.fendarel.agent.shared.util.FendaRelThreads
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.github.oshai.kotlinlogging.KLogger
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Checks for new agent versions, either only reporting them or, in auto-update mode, also
 * downloading them through the platform's update strategy. It runs even without an agent key, so
 * update checks keep working on an unconfigured proxy; its state is reported in the server info.
 *
 * The update source is a JSON manifest, `{"version": "1.2.0", "files": [{"name": "...", "url": "..."}]}`,
 * where a relative file url is resolved against the manifest's address.
 */
class UpdateChecker(
    private val logger: KLogger,
    private val strategy: UpdateStrategy,
) {
    /** The checker's current state, as the updater status sent with the server info. */
    interface StateBus {
        fun toProto(): UpdaterStatus
    }

    private val manifestUri: URI = URI.create(updateUrl())
    private val client: HttpClient = HttpClient.newBuilder()
        .connectTimeout(REQUEST_TIMEOUT)
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build()
    private val lock = Object()
    private var thread: Thread? = null
    private var checkQueued = false
    private var queuedAt = 0L
    private var closed = false

    /** The newer version the last check found, or null while none has been found. */
    @Volatile
    private var latestVersion: String? = null

    /** The version downloaded and waiting for a restart, or null while none has been downloaded. */
    @Volatile
    var downloadedVersion: String? = null
        private set

    private val stateBus = object : StateBus {
        override fun toProto(): UpdaterStatus {
            val builder = UpdaterStatus.newBuilder().setCurrentVersion(BuildInfo.VERSION)
            latestVersion?.let(builder::setLatestVersion)
            downloadedVersion?.let(builder::setDownloadedVersion)
            return builder.build()
        }
    }

    fun start(): Unit = launch(autoUpdate = true)

    fun startVersionCheckOnly(): Unit = launch(autoUpdate = false)

    /** False covers both a check already queued and a checker that cannot check right now. */
    fun scheduleImmediateCheck(): Boolean = synchronized(lock) {
        if (thread == null || closed || checkQueued) {
            return false
        }
        checkQueued = true
        queuedAt = System.nanoTime()
        lock.notifyAll()
        true
    }

    fun stateBus(): StateBus = stateBus

    /** Stops the checker thread, interrupting a check in progress, and waits briefly for it to end. */
    fun close() {
        val running = synchronized(lock) {
            closed = true
            lock.notifyAll()
            thread
        } ?: return
        running.interrupt()
        running.join(CLOSE_WAIT_MILLIS)
    }

    fun shutdown(): Unit = close()

    private fun launch(autoUpdate: Boolean) {
        synchronized(lock) {
            thread = FendaRelThreads.start("fendarel-update-checker") { runChecks(autoUpdate) }
        }
    }

    /** Checks at start, then every [CHECK_INTERVAL] or when a check is queued, until closed. */
    private fun runChecks(autoUpdate: Boolean) {
        while (true) {
            try {
                checkOnce(autoUpdate)
            } catch (ex: Exception) {
                if (synchronized(lock) { closed }) {
                    return
                }
                logger.warn { "FendaRel update check against $manifestUri failed: $ex" }
            }
            if (!awaitNextCheck()) {
                return
            }
        }
    }

    /**
     * Waits for the next planned or queued check; false once the checker is closed. A queued check
     * runs [QUEUED_CHECK_DELAY] after it was queued, so requests made meanwhile share it.
     */
    private fun awaitNextCheck(): Boolean = synchronized(lock) {
        val deadline = System.nanoTime() + CHECK_INTERVAL.toNanos()
        try {
            while (!closed) {
                val until = if (checkQueued) queuedAt + QUEUED_CHECK_DELAY.toNanos() else deadline
                val leftMillis = TimeUnit.NANOSECONDS.toMillis(until - System.nanoTime())
                if (leftMillis <= 0) {
                    break
                }
                lock.wait(leftMillis)
            }
        } catch (_: InterruptedException) {
            return false
        }
        checkQueued = false
        !closed
    }

    private fun checkOnce(autoUpdate: Boolean) {
        val manifest = JsonParser.parseString(fetch(manifestUri, HttpResponse.BodyHandlers.ofString())).asJsonObject
        val version = manifest.get("version").asString
        if (compareVersions(version, BuildInfo.VERSION) <= 0) {
            logger.info { "FendaRel v${BuildInfo.VERSION} is up to date." }
            return
        }
        latestVersion = version
        if (!autoUpdate) {
            logger.info { "FendaRel v$version is available (running v${BuildInfo.VERSION}). Auto-update is off." }
            return
        }
        if (downloadedVersion == version) {
            logger.info { "FendaRel v$version is already downloaded. Restart the proxy to apply the update." }
            return
        }
        val keyword = strategy.platformFileKeyword()
        val file = platformFile(manifest, keyword)
            ?: throw IOException("the release v$version has no file for $keyword")
        val target = strategy.resolveTargetPath(file.get("name").asString)
        if (!strategy.shouldSkipExisting(target, version)) {
            logger.info { "FendaRel v$version is available (running v${BuildInfo.VERSION}). Downloading it." }
            download(manifestUri.resolve(file.get("url").asString), target)
            logger.info { "Downloaded FendaRel v$version to $target. Restart the proxy to apply the update." }
        }
        downloadedVersion = version
        strategy.notifyAdmins(version)
    }

    /** Downloads to a temp file beside the target, then moves it over the target in one step. */
    private fun download(source: URI, target: Path) {
        val temp = Files.createTempFile(target.toAbsolutePath().parent, ".fendarel-update", ".tmp")
        try {
            fetch(source, HttpResponse.BodyHandlers.ofFile(temp))
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } finally {
            Files.deleteIfExists(temp)
        }
    }

    private fun <T> fetch(uri: URI, handler: HttpResponse.BodyHandler<T>): T {
        val request = HttpRequest.newBuilder(uri).timeout(REQUEST_TIMEOUT).GET().build()
        val response = client.send(request, handler)
        if (response.statusCode() != 200) {
            throw IOException("HTTP ${response.statusCode()} from $uri")
        }
        return response.body()
    }

    internal companion object {
        private const val UPDATE_URL_PROPERTY = "fendarel.updateUrl"
        private const val UPDATE_URL_ENV = "FENDAREL_UPDATE_URL"
        private const val DEFAULT_UPDATE_URL = "https://updates.fendarel.com/agent/latest.json"
        private val CHECK_INTERVAL: Duration = Duration.ofHours(6)
        private val QUEUED_CHECK_DELAY: Duration = Duration.ofSeconds(5)
        private val REQUEST_TIMEOUT: Duration = Duration.ofSeconds(30)
        private const val CLOSE_WAIT_MILLIS = 5_000L

        /**
         * The system property fendarel.updateUrl, or else the environment variable
         * FENDAREL_UPDATE_URL, replaces the built-in manifest address. Blank values are ignored.
         */
        private fun updateUrl(): String =
            System.getProperty(UPDATE_URL_PROPERTY)?.takeIf { it.isNotBlank() }?.trim()
                ?: System.getenv(UPDATE_URL_ENV)?.takeIf { it.isNotBlank() }?.trim()
                ?: DEFAULT_UPDATE_URL

        /**
         * Compares the dotted numeric parts; a suffix after '-' (e.g. -SNAPSHOT) is ignored, and a
         * missing or non-numeric part counts as 0.
         */
        fun compareVersions(left: String, right: String): Int {
            val a = numericParts(left)
            val b = numericParts(right)
            for (i in 0 until maxOf(a.size, b.size)) {
                val order = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
                if (order != 0) {
                    return order
                }
            }
            return 0
        }

        private fun numericParts(version: String): List<Int> =
            version.trim().substringBefore('-').split('.').map { it.toIntOrNull() ?: 0 }

        /** The first of the release's files whose name contains the platform keyword. */
        private fun platformFile(manifest: JsonObject, keyword: String): JsonObject? =
            manifest.getAsJsonArray("files")
                ?.map { it.asJsonObject }
                ?.firstOrNull { it.get("name").asString.contains(keyword) }
    }
}
