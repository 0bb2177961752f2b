/*
 * Records player logins, sessions and activity in SQLite tables that open creates, and reads back
 * a player's located origin. A login attempt row comes first: beginPlayerSession and
 * recordDeniedLogin insert it and get its generated id, and a session row points at that id.
 * setLoginAttemptOrigin later writes the geo fields onto that attempt, and the enricher from
 * playerOriginEnricher reads the newest located attempt back into a PlayerInfo. endPlayerSession
 * closes whichever of the player's sessions are open, or writes an end-only row when none is. Each
 * database access runs inside synchronized(connection), so calls from different threads take turns
 * on the single connection.
 */
package com.fendarel.agent.shared.store

import com.fendarel.agent.proto.PlayerInfo
import com.fendarel.agent.shared.server.PlayerOriginEnricher
import java.nio.file.Path
import java.sql.Connection
import java.sql.Statement

/**
 * The local audience analytics DB: player sessions, denied logins and activity, kept in the
 * telemetry DB file. One connection serves the write queue, the geo look-ups and the player list,
 * so every call holds the connection's lock.
 */
class AudienceAnalyticsStore private constructor(
    private val connection: Connection,
) {
    /**
     * A recorded player session. loginAttemptId names the login attempt row that IP geo
     * enrichment updates.
     */
    class Session(val loginAttemptId: Long)

    /**
     * With debug information on, each session also keeps the client's raw host and protocol
     * version.
     */
    @Volatile
    private var debugInformation = false

    /**
     * Held for the platform; the store itself does not use it.
     */
    @Volatile
    private var consoleLogStore: ConsoleLogStore? = null

    /**
     * Only sessions begun afterwards are affected; rows already written keep what they had.
     */
    fun setDebugInformation(enabled: Boolean) {
        debugInformation = enabled
    }

    fun setConsoleLogStore(store: ConsoleLogStore?) {
        consoleLogStore = store
    }

    /**
     * Adds the origin of the player's latest located login attempt; a player with none is left as
     * it is.
     */
    fun playerOriginEnricher(): PlayerOriginEnricher = object : PlayerOriginEnricher {
        override fun enrich(uuid: String, builder: PlayerInfo.Builder) {
            // Runs one query per call under the connection lock. Only attempts whose country_code
            // was filled in by setLoginAttemptOrigin qualify, and ORDER BY id DESC picks the
            // newest of them, because AUTOINCREMENT ids grow with each insert.
            synchronized(connection) {
                connection.prepareStatement(
                    "SELECT country_code, country, region, city FROM audience_login_attempts " +
                        "WHERE player_uuid = ? AND country_code IS NOT NULL ORDER BY id DESC LIMIT 1",
                ).use { statement ->
                    statement.setString(1, uuid)
                    statement.executeQuery().use { row ->
                        if (row.next()) {
                            // Columns are read by position, matching the SELECT order
                            // country_code, country, region, city.
                            builder.setCountryCode(row.getString(1)).setCountry(row.getString(2))
                                .setRegion(row.getString(3)).setCity(row.getString(4))
                        }
                    }
                }
            }
        }
    }

    /**
     * Records the allowed login attempt and opens a session on it.
     */
    fun beginPlayerSession(
        playerUuid: String,
        playerName: String,
        loginAt: Long,
        rawHost: String?,
        protocolVersion: Int?,
    ): Session = synchronized(connection) {
        // The attempt is inserted first because the session row stores its id. Both inserts run
        // under one hold of the lock, so no other call on this store runs between them.
        val attemptId = insertLoginAttempt(playerUuid, playerName, loginAt, true, rawHost, null, protocolVersion)
        connection.prepareStatement(
            "INSERT INTO audience_sessions (login_attempt_id, player_uuid, player_name, began_at, " +
                "client_raw_host, client_protocol_version) VALUES (?, ?, ?, ?, ?, ?)",
        ).use { statement ->
            statement.setLong(1, attemptId)
            statement.setString(2, playerUuid)
            statement.setString(3, playerName)
            statement.setLong(4, loginAt)
            // takeIf writes NULL for the raw host and protocol version while debug information is
            // off. The login attempt row above still stores them, in its host and protocol_version
            // columns.
            statement.setString(5, rawHost.takeIf { debugInformation })
            // setObject is used because protocolVersion may be null, which setInt cannot take.
            statement.setObject(6, protocolVersion.takeIf { debugInformation })
            statement.executeUpdate()
        }
        // The caller keeps this id to pass to setLoginAttemptOrigin once the player's IP is
        // located.
        Session(attemptId)
    }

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
    ): Long = synchronized(connection) {
        // Stores allowed as false together with the reason; no session row is opened for a denied
        // login.
        insertLoginAttempt(playerUuid, playerName, loggedAt, false, rawHost, reason, protocolVersion)
    }

    /**
     * Ends every open session of the player. Without one, the end is kept as a session row that
     * has no begin. Unless preserveClientRaw is set, the ended sessions drop the client's raw
     * details.
     */
    fun endPlayerSession(
        playerUuid: String,
        playerName: String,
        timestamp: Long,
        reason: String,
        preserveClientRaw: Boolean,
    ) {
        synchronized(connection) {
            // The WHERE clause ends all of the player's open sessions in one statement, so several
            // left open by repeated begins all get the same end time and reason. player_name is
            // overwritten with the name given here.
            val ended = connection.prepareStatement(
                "UPDATE audience_sessions SET player_name = ?, ended_at = ?, end_reason = ?" +
                    (if (preserveClientRaw) "" else ", client_raw_host = NULL, client_protocol_version = NULL") +
                    " WHERE player_uuid = ? AND ended_at IS NULL",
            ).use { statement ->
                statement.setString(1, playerName)
                statement.setLong(2, timestamp)
                statement.setString(3, reason)
                statement.setString(4, playerUuid)
                // executeUpdate returns the number of rows changed, which decides below whether
                // any session was open.
                statement.executeUpdate()
            }
            // With no open session, for example an end seen without its begin, a row is written
            // with began_at and login_attempt_id left NULL, which the schema allows.
            if (ended == 0) {
                connection.prepareStatement(
                    "INSERT INTO audience_sessions (player_uuid, player_name, ended_at, end_reason) VALUES (?, ?, ?, ?)",
                ).use { statement ->
                    statement.setString(1, playerUuid)
                    statement.setString(2, playerName)
                    statement.setLong(3, timestamp)
                    statement.setString(4, reason)
                    statement.executeUpdate()
                }
            }
        }
    }

    /**
     * Appends one row per call and merges no repeats; activityCount is stored as given, and
     * commandRoot may be null.
     */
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
        synchronized(connection) {
            connection.prepareStatement(
                "INSERT INTO audience_activity (player_uuid, player_name, occurred_at, activity_type, " +
                    "activity_target, server, command_root, activity_count) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
            ).use { statement ->
                statement.setString(1, playerUuid)
                statement.setString(2, playerName)
                statement.setLong(3, timestamp)
                statement.setString(4, activityType)
                statement.setString(5, activityTarget)
                statement.setString(6, server)
                statement.setString(7, commandRoot)
                statement.setInt(8, activityCount)
                statement.executeUpdate()
            }
        }
    }

    /**
     * Writes the located origin onto the login attempt row.
     */
    fun setLoginAttemptOrigin(loginAttemptId: Long, countryCode: String, country: String, region: String, city: String) {
        synchronized(connection) {
            // An id that matches no row updates nothing and raises no error.
            connection.prepareStatement(
                "UPDATE audience_login_attempts SET country_code = ?, country = ?, region = ?, city = ? WHERE id = ?",
            ).use { statement ->
                statement.setString(1, countryCode)
                statement.setString(2, country)
                statement.setString(3, region)
                statement.setString(4, city)
                statement.setLong(5, loginAttemptId)
                statement.executeUpdate()
            }
        }
    }

    fun close() {
        // Taking the lock first makes close wait for any call that already holds it; a call made
        // after close runs on a closed connection.
        synchronized(connection) {
            connection.close()
        }
    }

    /**
     * Takes no lock itself, so every caller must already hold the connection lock.
     * RETURN_GENERATED_KEYS makes the new AUTOINCREMENT id readable from generatedKeys.
     */
    private fun insertLoginAttempt(
        playerUuid: String,
        playerName: String,
        attemptedAt: Long,
        allowed: Boolean,
        rawHost: String?,
        denialReason: String?,
        protocolVersion: Int?,
    ): Long =
        connection.prepareStatement(
            "INSERT INTO audience_login_attempts (player_uuid, player_name, attempted_at, allowed, host, " +
                "protocol_version, denial_reason) VALUES (?, ?, ?, ?, ?, ?, ?)",
            Statement.RETURN_GENERATED_KEYS,
        ).use { statement ->
            statement.setString(1, playerUuid)
            statement.setString(2, playerName)
            statement.setLong(3, attemptedAt)
            statement.setBoolean(4, allowed)
            statement.setString(5, rawHost)
            statement.setObject(6, protocolVersion)
            statement.setString(7, denialReason)
            statement.executeUpdate()
            statement.generatedKeys.use { keys ->
                keys.next()
                keys.getLong(1)
            }
        }

    companion object {
        /**
         * In audience_sessions, login_attempt_id and began_at are nullable to allow the end-only
         * rows from endPlayerSession. The country columns of audience_login_attempts stay NULL
         * until setLoginAttemptOrigin fills them.
         */
        private val SCHEMA = listOf(
            "CREATE TABLE IF NOT EXISTS audience_login_attempts (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "player_uuid TEXT NOT NULL, player_name TEXT NOT NULL, attempted_at INTEGER NOT NULL, " +
                "allowed INTEGER NOT NULL, host TEXT, protocol_version INTEGER, denial_reason TEXT, " +
                "country_code TEXT, country TEXT, region TEXT, city TEXT)",
            "CREATE TABLE IF NOT EXISTS audience_sessions (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "login_attempt_id INTEGER REFERENCES audience_login_attempts(id), player_uuid TEXT NOT NULL, " +
                "player_name TEXT NOT NULL, began_at INTEGER, ended_at INTEGER, end_reason TEXT, " +
                "client_raw_host TEXT, client_protocol_version INTEGER)",
            "CREATE TABLE IF NOT EXISTS audience_activity (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "player_uuid TEXT NOT NULL, player_name TEXT NOT NULL, occurred_at INTEGER NOT NULL, " +
                "activity_type TEXT NOT NULL, activity_target TEXT NOT NULL, server TEXT NOT NULL, " +
                "command_root TEXT, activity_count INTEGER NOT NULL)",
        )

        fun open(path: Path): AudienceAnalyticsStore {
            val connection = openSqliteConnection(path.toAbsolutePath())
            // Every statement uses IF NOT EXISTS, so reopening the file, which the telemetry
            // store's tables share, leaves existing tables and rows alone.
            connection.createStatement().use { statement -> SCHEMA.forEach(statement::execute) }
            return AudienceAnalyticsStore(connection)
        }
    }
}
