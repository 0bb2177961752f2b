package com.fendarel.agent.shared

import com.fendarel.agent.proto.AgentBuildInfo
import java.util.Properties

/**
 * Version and commit of this agent build, read once from the fendarel-build.properties resource
 * that the build fills in.
 */
object BuildInfo {
    private const val RESOURCE = "/fendarel-build.properties"
    private const val UNKNOWN = "unknown"
    private const val SHORT_COMMIT_LENGTH = 7

    private val properties: Properties = Properties().apply {
        BuildInfo::class.java.getResourceAsStream(RESOURCE)?.use { load(it) }
    }

    val VERSION: String = read("version")

    private val COMMIT: String = read("commit")

    /**
     * The first 7 characters of the commit hash, or the whole value when it is shorter.
     */
    fun shortCommit(): String = COMMIT.take(SHORT_COMMIT_LENGTH)

    fun toProto(): AgentBuildInfo =
        AgentBuildInfo.newBuilder()
            .setVersion(VERSION)
            .setCommit(COMMIT)
            .build()

    /**
     * A missing resource, a missing key or a placeholder the build left unfiltered (e.g. a build
     * outside a git checkout has no commit) reads as "unknown".
     */
    private fun read(key: String): String {
        val value = properties.getProperty(key)?.trim()
        return if (value.isNullOrEmpty() || value.startsWith("\${")) UNKNOWN else value
    }

}
