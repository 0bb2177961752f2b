package com.fendarel.agent.shared.rpc

import com.fendarel.agent.shared.auth.AuthorizationEvaluator

/**
 * What a service method knows about its caller: the dashboard session that sent the request, and
 * that session's evaluator.
 */
interface RpcInvocationContext {
    fun sessionId(): String

    fun authorizer(): AuthorizationEvaluator?
}
