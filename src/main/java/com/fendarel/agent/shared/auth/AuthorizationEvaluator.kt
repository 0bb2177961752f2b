package com.fendarel.agent.shared.auth

import com.fendarel.agent.proto.FileRule
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.ServerEvent
import com.fendarel.agent.proto.SessionGrant

/**
 * Answers what one dashboard session may do, from the grant the dashboard opened it with: the
 * actions it may call, and file rules that allow actions below a path prefix.
 *
 * A file call needs both its action in the grant (checked on dispatch) and a file rule covering
 * each path it touches.
 */
class AuthorizationEvaluator(grant: SessionGrant) {
    private val actions: Set<RpcAction> = grant.actionsList.toSet()
    private val fileRules: List<FileRule> = grant.fileRulesList.toList()

    fun isActionAllowed(action: RpcAction): Boolean = action in actions

    fun hasPlayerListAccess(action: RpcAction): Boolean = isActionAllowed(action)

    /**
     * A grant covers every player alike; the player's identity does not narrow it.
     */
    fun hasPlayerAccess(
        action: RpcAction,
        @Suppress("UNUSED_PARAMETER") uuid: String,
        @Suppress("UNUSED_PARAMETER") playerName: String,
    ): Boolean = isActionAllowed(action)

    /**
     * The event as is with RPC_ACTION_EVENTS_SUBSCRIBE granted, otherwise null.
     */
    fun filterEvent(event: ServerEvent): ServerEvent? =
        event.takeIf { isActionAllowed(RpcAction.RPC_ACTION_EVENTS_SUBSCRIBE) }

    fun canListDirectory(path: String): Boolean = canFileAction(RpcAction.RPC_ACTION_FS_LIST, path)

    /**
     * True when a rule whose prefix covers [path] allows [action].
     */
    fun canFileAction(action: RpcAction, path: String): Boolean = rulesAllowing(action, path).any()

    /**
     * The byte limit for [action] on [path]: the largest limit among the rules allowing it, null
     * when one of them sets no limit (max_bytes 0) or when none allows it.
     */
    fun maxBytes(action: RpcAction, path: String): Long? {
        val limits = rulesAllowing(action, path).map { it.maxBytes }.toList()
        if (limits.isEmpty() || limits.any { it <= 0L }) return null
        return limits.max()
    }

    private fun rulesAllowing(action: RpcAction, path: String): Sequence<FileRule> =
        fileRules.asSequence().filter { action in it.actionsList && covers(it.pathPrefix, path) }

    /**
     * A prefix covers itself and everything below it: "/srv/a" covers "/srv/a" and "/srv/a/b" but
     * not "/srv/ab"; "/" covers every absolute path.
     */
    private fun covers(prefix: String, path: String): Boolean {
        val base = prefix.trimEnd('/')
        return path == base || path.startsWith("$base/")
    }
}
