package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager

/**
 * Keeps every use of the LuckPerms API behind one object, so the plugin loads without LuckPerms.
 * The integration is enabled only when the LuckPerms plugin is loaded and the bridge reports itself
 * available; errors count as "not enabled".
 */
object LuckPermsBridge {
    fun isAvailable(): Boolean = TODO("LuckPerms")

    fun create(streamManager: RpcStreamManager): LuckPermsResolver = TODO("LuckPerms")

    fun register(handler: LuckPermsResolver, dispatcher: RpcServiceDispatcher): Unit = TODO("LuckPerms")

    fun shutdown(handler: LuckPermsResolver): Unit = TODO("LuckPerms")
}
