package com.fendarel.agent.shared.rpc

import com.fendarel.agent.shadow.protobuf.Message

/**
 * The methods of one service, keyed by their full method name "<service full name>/<Method>".
 */
class RpcServiceDefinition private constructor(
    val serviceName: String,
    internal val methods: Map<String, BoundMethod>,
) {
    companion object {
        fun builder(serviceName: String): Builder = Builder(serviceName)
    }

    class Builder internal constructor(private val serviceName: String) {
        private val methods = LinkedHashMap<String, BoundMethod>()

        fun <Req : Message, Resp : Message> addUnary(
            method: RpcMethodDescriptor<Req, Resp>,
            handler: UnaryHandler,
        ): Builder {
            methods[method.fullMethodName] = BoundMethod(method, handler, null)
            return this
        }

        fun <Req : Message, Resp : Message> addServerStreaming(
            method: RpcMethodDescriptor<Req, Resp>,
            handler: ServerStreamingHandler<Resp>,
        ): Builder {
            // The stream given to the handler only ever receives the method's response type.
            @Suppress("UNCHECKED_CAST")
            methods[method.fullMethodName] =
                BoundMethod(method, null, handler as ServerStreamingHandler<Message>)
            return this
        }

        fun build(): RpcServiceDefinition = RpcServiceDefinition(serviceName, methods.toMap())
    }

    /**
     * The request has the method's request type; the handler casts it. A null result is answered
     * as a reply without a body.
     */
    fun interface UnaryHandler {
        suspend fun handle(context: RpcInvocationContext, request: Message): Message?
    }

    /**
     * Runs once per call. The stream stays open after the handler returns, until it fails or is
     * cancelled.
     */
    fun interface ServerStreamingHandler<Resp : Message> {
        fun handle(context: RpcInvocationContext, request: Message, stream: RpcServerStream<Resp>)
    }

    /**
     * Exactly one of [unary] and [streaming] is set.
     */
    internal class BoundMethod(
        val descriptor: RpcMethodDescriptor<*, *>,
        val unary: UnaryHandler?,
        val streaming: ServerStreamingHandler<Message>?,
    )
}
