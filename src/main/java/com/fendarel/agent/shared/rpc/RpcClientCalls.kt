package com.fendarel.agent.shared.rpc

import com.fendarel.agent.shadow.protobuf.Message

/**
 * Client side of the generated stubs.
 */
object RpcClientCalls {
    /**
     * The reply body is parsed with the method's response type; a reply without a body gives null.
     */
    suspend fun <Req : Message, Resp : Message> asyncUnaryCall(
        transport: RpcClientTransport,
        method: RpcMethodDescriptor<Req, Resp>,
        request: Req,
        options: RpcCallOptions,
    ): Resp? {
        val body = transport.unaryCall(method.fullMethodName, request, options) ?: return null
        @Suppress("UNCHECKED_CAST")
        return method.responseDefault.parserForType.parseFrom(body) as Resp
    }
}
