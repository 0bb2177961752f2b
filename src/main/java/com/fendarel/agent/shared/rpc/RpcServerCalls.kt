package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.shadow.protobuf.Message

/**
 * Server side of the generated service bases. An exception thrown inside [unary] or [streaming]
 * reaches the dispatcher, which ends the call through [RpcControllers.resolveFailure].
 */
object RpcServerCalls {
    inline fun <T> unary(block: () -> T): T = block()

    fun streaming(block: () -> Unit) {
        block()
    }

    /**
     * Never returns: the call ends with ERROR_CODE_UNIMPLEMENTED.
     */
    fun <Resp : Message> unimplementedUnary(method: RpcMethodDescriptor<*, Resp>): Resp? =
        throw RpcControllers.RpcStatusException(
            ErrorCode.ERROR_CODE_UNIMPLEMENTED,
            "Method ${method.fullMethodName} is not implemented",
        )

    fun <Resp : Message> unimplementedStreaming(method: RpcMethodDescriptor<*, Resp>, stream: RpcServerStream<Resp>) {
        stream.fail(ErrorCode.ERROR_CODE_UNIMPLEMENTED, "Method ${method.fullMethodName} is not implemented")
    }
}
