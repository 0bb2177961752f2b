package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode

/**
 * Turns exceptions into the error code and message a failed call or stream is answered with.
 */
object RpcControllers {
    /**
     * [cause] is the exception that was mapped.
     */
    class Failure(val code: ErrorCode, val message: String, val cause: Throwable?)

    /**
     * Thrown to end a call with a given code, e.g. by [RpcServerCalls.unimplementedUnary], and for
     * an error reply to an outgoing call.
     */
    class RpcStatusException(val code: ErrorCode, message: String) : RuntimeException(message)

    /**
     * A SecurityException is a denial, an IllegalArgumentException a bad request, and an
     * [RpcStatusException] keeps its own code; anything else gets [code]. The message is the
     * exception's own, or its class name when it has none.
     */
    fun resolveFailure(code: ErrorCode, error: Exception): Failure {
        val resolved = when (error) {
            is RpcStatusException -> error.code
            is SecurityException -> ErrorCode.ERROR_CODE_PERMISSION_DENIED
            is IllegalArgumentException -> ErrorCode.ERROR_CODE_INVALID_ARGUMENT
            else -> code
        }
        return Failure(resolved, error.message ?: error.javaClass.name, error)
    }
}
