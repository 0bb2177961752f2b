package com.fendarel.agent.shared.connection

import com.fendarel.agent.shared.auth.AuthorizationEvaluator

/**
 * Gives handlers the evaluator of a session without a hold on the manager itself.
 */
object ConnectionAuthorizers {
    /**
     * Maps a session id to the evaluator of its grant, read at each call; an unknown or closed
     * session maps to null.
     */
    fun forConnectionManager(manager: ConnectionManager): java.util.function.Function<String, AuthorizationEvaluator?> =
        java.util.function.Function { sessionId -> manager.sessionAuthorizer(sessionId) }
}
