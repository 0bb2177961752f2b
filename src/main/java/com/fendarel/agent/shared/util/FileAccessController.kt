package com.fendarel.agent.shared.util

import com.fendarel.agent.shared.auth.AuthorizationEvaluator

/**
 * Applies a session's file rules to one absolute path: whether an action is allowed, whether a
 * size stays within the rule's byte limit, and whether a directory may be listed. A denial is
 * thrown, so one denied path aborts the whole operation before anything is changed.
 */
object FileAccessController {
    fun requireAllowed(authorizer: AuthorizationEvaluator, path: String, action: FileAccessAction): Unit =
        TODO("files")

    fun requireWithinMaxBytes(
        authorizer: AuthorizationEvaluator,
        path: String,
        action: FileAccessAction,
        actualBytes: Long,
    ): Unit = TODO("files")

    fun canListDirectory(authorizer: AuthorizationEvaluator, path: String): Boolean = TODO("files")
}
