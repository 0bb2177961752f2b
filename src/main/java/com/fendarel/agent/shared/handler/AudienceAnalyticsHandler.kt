package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.store.AudienceAnalyticsStore

/**
 * Audience analytics RPC service: serves the player sessions, login attempts and activity that the
 * audience analytics collector records in the analytics store. The player analytics, source
 * attribution and audience PII capabilities are advertised only when this handler registers.
 * The protocol defines no method for it yet, so it binds none.
 */
class AudienceAnalyticsHandler(
    private val analyticsStore: AudienceAnalyticsStore,
) : RpcBindableService {
    override fun bindService(): RpcServiceDefinition =
        RpcServiceDefinition.builder("fendarel.protocol.AudienceAnalyticsService").build()
}
