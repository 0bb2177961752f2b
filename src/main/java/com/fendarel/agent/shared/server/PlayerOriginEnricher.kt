package com.fendarel.agent.shared.server

import com.fendarel.agent.proto.PlayerInfo

/**
 * Adds what is known about a player's origin to their PlayerInfo before the player list is sent.
 */
interface PlayerOriginEnricher {
    fun enrich(uuid: String, builder: PlayerInfo.Builder)
}
