package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import net.luckperms.api.LuckPermsProvider

/**
 * Keeps every use of the LuckPerms API behind one object, so the plugin loads without LuckPerms.
 * The integration is enabled only when the LuckPerms plugin is loaded and the bridge reports itself
 * available; errors count as "not enabled".
 */
object LuckPermsBridge {
    // The provider throws until LuckPerms has loaded, and the class is missing without LuckPerms.
    fun isAvailable(): Boolean = runCatching { LuckPermsProvider.get() }.isSuccess

    fun create(streamManager: RpcStreamManager): LuckPermsResolver = LuckPermsHandler(streamManager)

    fun register(handler: LuckPermsResolver, dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(handler as LuckPermsHandler)
    }

    fun shutdown(handler: LuckPermsResolver) {
        (handler as LuckPermsHandler).shutdown()
    }
}
