package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.rpc.RpcStreamManager
import net.luckperms.api.LuckPerms
import net.luckperms.api.LuckPermsProvider

/**
 * The LuckPerms handler: holds the LuckPerms API from its creation until [shutdown]. Only
 * [LuckPermsBridge] touches this class, and only once the API answers.
 */
internal class LuckPermsHandler(
    private val streamManager: RpcStreamManager,
) : LuckPermsResolver, RpcBindableService {
    @Volatile
    private var luckPerms: LuckPerms? = LuckPermsProvider.get()

    // No method of this service is defined yet.
    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder("fendarel.protocol.LuckPermsService").build()

    fun shutdown() {
        luckPerms = null
    }
}
