package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.Uuid
import java.util.UUID

/**
 * Builds the protocol's Uuid message, which carries the canonical text form.
 */
object ProtocolUuid {
    /**
     * The text is kept as given.
     */
    fun toMessage(uuid: String): Uuid = Uuid.newBuilder().setValue(uuid).build()

    fun toMessage(uuid: UUID): Uuid = toMessage(uuid.toString())

    fun randomMessage(): Uuid = toMessage(UUID.randomUUID())
}
