package com.fendarel.agent.shared.util

import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shared.auth.AuthorizationEvaluator

/**
 * Applies a session's file rules to one absolute path: whether an action is allowed, whether a
 * size stays within the rule's byte limit, and whether a directory may be listed. A denial is
 * thrown, so one denied path aborts the whole operation before anything is changed.
 */
object FileAccessController {
    fun requireAllowed(authorizer: AuthorizationEvaluator, path: String, action: FileAccessAction) {
        if (!authorizer.canFileAction(ruleAction(action), path)) {
            throw SecurityException("Path access denied for ${action.name.lowercase()}: $path")
        }
    }

    fun requireWithinMaxBytes(
        authorizer: AuthorizationEvaluator,
        path: String,
        action: FileAccessAction,
        actualBytes: Long,
    ) {
        val limit = authorizer.maxBytes(ruleAction(action), path) ?: return
        if (actualBytes > limit) {
            throw SecurityException("Size $actualBytes exceeds the limit of $limit bytes for ${action.name.lowercase()}: $path")
        }
    }

    fun canListDirectory(authorizer: AuthorizationEvaluator, path: String): Boolean = authorizer.canListDirectory(path)

    /** The rule action a file action stands for in the grant's file rules. */
    private fun ruleAction(action: FileAccessAction): RpcAction = when (action) {
        FileAccessAction.READ -> RpcAction.RPC_ACTION_FS_READ
        FileAccessAction.WRITE -> RpcAction.RPC_ACTION_FS_WRITE
        FileAccessAction.DELETE -> RpcAction.RPC_ACTION_FS_DELETE
        FileAccessAction.MOVE -> RpcAction.RPC_ACTION_FS_MOVE
        FileAccessAction.DOWNLOAD -> RpcAction.RPC_ACTION_FS_DOWNLOAD_BEGIN
        FileAccessAction.UPLOAD -> RpcAction.RPC_ACTION_FS_UPLOAD_BEGIN
        FileAccessAction.REMOTE_UPLOAD -> RpcAction.RPC_ACTION_FS_REMOTE_UPLOAD
    }
}
