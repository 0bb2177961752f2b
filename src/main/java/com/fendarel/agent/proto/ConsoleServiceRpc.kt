/*
 * Declares the console service's RPC contract in one place: method descriptors built from the
 * Console proto descriptor, an AsyncService interface a server implements, an abstract base that
 * routes incoming calls to it, and a client stub. A server subclasses ConsoleServiceImplBase,
 * overrides the methods it serves and hands the object to a dispatcher, which reads the routing
 * from bindService. A client gets a stub from newStub and calls the unary methods over the given
 * transport.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object ConsoleServiceRpc {
    /**
     * Full name, package included, under which bindService registers the handlers. The descriptors
     * look up the short name "ConsoleService" in the proto file separately, so renaming the
     * service means changing both.
     */
    const val SERVICE_NAME = "fendarel.protocol.ConsoleService"
    /**
     * Each descriptor pairs a method name with the default instances of its request and response
     * messages, which give create the message types. Server binding and client stub both use these
     * same objects.
     */
    val METHOD_SUBSCRIBE_HISTORY = RpcMethodDescriptor.create(Console.getDescriptor().findServiceByName("ConsoleService"), "SubscribeHistory", ConsoleHistoryParams.getDefaultInstance(), ConsoleHistorySubscribeEvent.getDefaultInstance())
    val METHOD_EXECUTE = RpcMethodDescriptor.create(Console.getDescriptor().findServiceByName("ConsoleService"), "Execute", ConsoleExecuteParams.getDefaultInstance(), ConsoleExecuteResult.getDefaultInstance())
    val METHOD_COMPLETE = RpcMethodDescriptor.create(Console.getDescriptor().findServiceByName("ConsoleService"), "Complete", ConsoleCompleteParams.getDefaultInstance(), ConsoleCompleteResult.getDefaultInstance())
    val METHOD_SUBSCRIBE = RpcMethodDescriptor.create(Console.getDescriptor().findServiceByName("ConsoleService"), "Subscribe", ConsoleSubscribeParams.getDefaultInstance(), ConsoleSubscribeEvent.getDefaultInstance())

    fun newStub(transport: RpcClientTransport): ConsoleServiceStub = ConsoleServiceStub(transport)

    interface AsyncService {
        fun subscribeHistory(context: RpcInvocationContext, request: ConsoleHistoryParams, stream: RpcServerStream<ConsoleHistorySubscribeEvent>)
        // Unary methods suspend and return a nullable result, while streaming methods return
        // nothing and deliver events through the stream they receive.
        suspend fun execute(context: RpcInvocationContext, request: ConsoleExecuteParams): ConsoleExecuteResult?
        suspend fun complete(context: RpcInvocationContext, request: ConsoleCompleteParams): ConsoleCompleteResult?
        fun subscribe(context: RpcInvocationContext, request: ConsoleSubscribeParams, stream: RpcServerStream<ConsoleSubscribeEvent>)
    }

    abstract class ConsoleServiceImplBase : RpcBindableService, AsyncService {
        /**
         * Each default passes its own descriptor to RpcServerCalls, so an implementation only
         * overrides the methods it actually serves.
         */
        override fun subscribeHistory(context: RpcInvocationContext, request: ConsoleHistoryParams, stream: RpcServerStream<ConsoleHistorySubscribeEvent>) =
            RpcServerCalls.unimplementedStreaming(METHOD_SUBSCRIBE_HISTORY, stream)
        override suspend fun execute(context: RpcInvocationContext, request: ConsoleExecuteParams): ConsoleExecuteResult? =
            RpcServerCalls.unimplementedUnary(METHOD_EXECUTE)
        override suspend fun complete(context: RpcInvocationContext, request: ConsoleCompleteParams): ConsoleCompleteResult? =
            RpcServerCalls.unimplementedUnary(METHOD_COMPLETE)
        override fun subscribe(context: RpcInvocationContext, request: ConsoleSubscribeParams, stream: RpcServerStream<ConsoleSubscribeEvent>) =
            RpcServerCalls.unimplementedStreaming(METHOD_SUBSCRIBE, stream)

        /**
         * Final, so subclasses change the handlers but not the routing. Each lambda casts the
         * untyped request to that method's params type, which throws ClassCastException if another
         * message type reaches it.
         */
        final override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME)
            .addServerStreaming(METHOD_SUBSCRIBE_HISTORY) { context, request, stream -> subscribeHistory(context, request as ConsoleHistoryParams, stream) }
            .addUnary(METHOD_EXECUTE) { context, request -> execute(context, request as ConsoleExecuteParams) }
            .addUnary(METHOD_COMPLETE) { context, request -> complete(context, request as ConsoleCompleteParams) }
            .addServerStreaming(METHOD_SUBSCRIBE) { context, request, stream -> subscribe(context, request as ConsoleSubscribeParams, stream) }
            .build()
    }

    /**
     * Each unary method has two overloads, and the shorter one sends RpcCallOptions.DEFAULT.
     */
    class ConsoleServiceStub(private val transport: RpcClientTransport) {
        suspend fun execute(request: ConsoleExecuteParams): ConsoleExecuteResult? =
            execute(request, RpcCallOptions.DEFAULT)
        suspend fun execute(request: ConsoleExecuteParams, options: RpcCallOptions): ConsoleExecuteResult? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_EXECUTE, request, options)
        suspend fun complete(request: ConsoleCompleteParams): ConsoleCompleteResult? =
            complete(request, RpcCallOptions.DEFAULT)
        suspend fun complete(request: ConsoleCompleteParams, options: RpcCallOptions): ConsoleCompleteResult? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_COMPLETE, request, options)
    }
}
