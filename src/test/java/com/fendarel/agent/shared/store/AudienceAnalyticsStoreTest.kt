/*
 * Opens an AudienceAnalyticsStore on a fresh SQLite file and checks the rows it writes by reading
 * the tables back over a separate JDBC connection. rows joins each row's columns with "|" and
 * turns SQL nulls into empty strings. An expected string such as "||20|DISCONNECTED" therefore
 * means two null columns followed by two values.
 */
package com.fendarel.agent.shared.store

import com.fendarel.agent.proto.PlayerInfo
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.sql.DriverManager

class AudienceAnalyticsStoreTest {
    private val path = Files.createTempDirectory("fendarel-analytics").resolve("telemetry.db")
    private val store = AudienceAnalyticsStore.open(path)

    @AfterEach
    fun close() = store.close()

    /**
     * Opens a new connection for each query and closes it, so reads do not share state with the
     * store's own connection.
     */
    private fun rows(sql: String): List<String> = DriverManager.getConnection("jdbc:sqlite:$path").use { db ->
        db.createStatement().executeQuery(sql).use { result ->
            generateSequence { if (result.next()) (1..result.metaData.columnCount).joinToString("|") { result.getString(it) ?: "" } else null }.toList()
        }
    }

    @Test
    fun `denied logins, ends without a begin and unlocated logins`() {
        // The returned id must equal the row's id, and a denied attempt is stored with allowed =
        // 0.
        val denied = store.recordDeniedLogin("u1", "eve", 10, "play.example:25565", "You are banned", 767)
        assertEquals(listOf("$denied|0|play.example:25565|767|You are banned"),
            rows("SELECT id, allowed, host, protocol_version, denial_reason FROM audience_login_attempts"))

        // A disconnect with no open session is kept as a session that has only its end.
        store.endPlayerSession("u2", "zed", 20, "DISCONNECTED", true)
        // Both login_attempt_id and began_at are null because no begin was recorded for u2.
        assertEquals(listOf("||20|DISCONNECTED"), rows("SELECT login_attempt_id, began_at, ended_at, end_reason FROM audience_sessions"))

        // An attempt the dashboard could not locate gives the player no origin.
        store.beginPlayerSession("u3", "amy", 30, "localhost:25565", 767)
        // enrich fills the builder in place; all four location fields stay at the proto default of
        // empty.
        val info = PlayerInfo.newBuilder().also { store.playerOriginEnricher().enrich("u3", it) }
        assertEquals("", info.countryCode + info.country + info.region + info.city)
    }
}
