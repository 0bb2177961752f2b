package com.fendarel.agent.shared.log

import com.fendarel.agent.proto.ConsoleEntry
import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.proto.ConsoleHistoryResult
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.ConsoleLogStore

/**
 * A console log collector: captures the host's log output, keeps recent lines, pushes them to
 * live console streams and hands them to an attached console store.
 */
interface ConsoleLogHandle {
    /**
     * Starts capturing. Repeated calls do nothing until detach.
     */
    fun attach()

    fun detach()

    /**
     * Live subscriptions are pushed through this manager; null stops pushing.
     */
    fun setStreamManager(streamManager: RpcStreamManager?)

    /**
     * A null store detaches the current one.
     */
    fun attachConsoleStore(
        consoleStore: ConsoleLogStore?,
        platform: String?,
        runtime: String?,
        serverVersion: String?,
    )

    fun closeConsoleSession(cleanShutdown: Boolean)

    fun getHistoryPage(params: ConsoleHistoryParams): ConsoleHistoryResult?

    /**
     * The most recent lines, oldest first.
     */
    fun getHistory(maxLines: Int): List<ConsoleEntry>

    fun addSubscription(streamId: String)

    fun removeSubscription(streamId: String)

    fun addHistorySubscription(streamId: String, params: ConsoleHistoryParams?)

    fun removeHistorySubscription(streamId: String)

    /**
     * Closing a handle detaches it.
     */
    fun close() {
        detach()
    }
}
