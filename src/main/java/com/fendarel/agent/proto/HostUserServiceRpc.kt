/*
 * Declares the host user service's RPC contract: a server-streaming Subscribe that sends
 * UserListEvent for a UserListParams request, and a unary Action answered with OperationOutcome. A
 * server subclasses HostUserServiceImplBase, overrides the methods it serves and registers the
 * object through bindService. The client stub offers only Action, in two overloads.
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

object HostUserServiceRpc {
    /**
     * Full name for registration; the descriptors look up the short name "HostUserService" in the
     * Useradmin proto separately.
     */
    const val SERVICE_NAME = "fendarel.protocol.HostUserService"
    val METHOD_SUBSCRIBE = RpcMethodDescriptor.create(Useradmin.getDescriptor().findServiceByName("HostUserService"), "Subscribe", UserListParams.getDefaultInstance(), UserListEvent.getDefaultInstance())
    val METHOD_ACTION = RpcMethodDescriptor.create(Useradmin.getDescriptor().findServiceByName("HostUserService"), "Action", UserActionParams.getDefaultInstance(), OperationOutcome.getDefaultInstance())

    fun newStub(transport: RpcClientTransport): HostUserServiceStub = HostUserServiceStub(transport)

    interface AsyncService {
        fun subscribe(context: RpcInvocationContext, request: UserListParams, stream: RpcServerStream<UserListEvent>)
        suspend fun action(context: RpcInvocationContext, request: UserActionParams): OperationOutcome?
    }

    abstract class HostUserServiceImplBase : RpcBindableService, AsyncService {
        override fun subscribe(context: RpcInvocationContext, request: UserListParams, stream: RpcServerStream<UserListEvent>) =
            RpcServerCalls.unimplementedStreaming(METHOD_SUBSCRIBE, stream)
        override suspend fun action(context: RpcInvocationContext, request: UserActionParams): OperationOutcome? =
            RpcServerCalls.unimplementedUnary(METHOD_ACTION)

        /**
         * Final, so the routing is fixed. Each cast throws ClassCastException if a message of
         * another type reaches that handler.
         */
        final override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME)
            .addServerStreaming(METHOD_SUBSCRIBE) { context, request, stream -> subscribe(context, request as UserListParams, stream) }
            .addUnary(METHOD_ACTION) { context, request -> action(context, request as UserActionParams) }
            .build()
    }

    class HostUserServiceStub(private val transport: RpcClientTransport) {
        /**
         * Forwards with RpcCallOptions.DEFAULT to the overload that takes options.
         */
        suspend fun action(request: UserActionParams): OperationOutcome? =
            action(request, RpcCallOptions.DEFAULT)
        suspend fun action(request: UserActionParams, options: RpcCallOptions): OperationOutcome? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_ACTION, request, options)
    }
}
