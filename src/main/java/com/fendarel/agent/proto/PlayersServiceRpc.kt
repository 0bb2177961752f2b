/*
 * Declares the players service's RPC contract: one server-streaming Subscribe that sends
 * PlayersListEvent for a PlayersSubscribeParams request. A server subclasses
 * PlayersServiceImplBase, overrides subscribe and registers the object through bindService, while
 * the stub holds only a transport.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object PlayersServiceRpc {
    const val SERVICE_NAME = "fendarel.protocol.PlayersService"
    /**
     * The default instances give create the request and response message types for Subscribe.
     */
    val METHOD_SUBSCRIBE = RpcMethodDescriptor.create(Players.getDescriptor().findServiceByName("PlayersService"), "Subscribe", PlayersSubscribeParams.getDefaultInstance(), PlayersListEvent.getDefaultInstance())

    fun newStub(transport: RpcClientTransport): PlayersServiceStub = PlayersServiceStub(transport)

    interface AsyncService {
        fun subscribe(context: RpcInvocationContext, request: PlayersSubscribeParams, stream: RpcServerStream<PlayersListEvent>)
    }

    abstract class PlayersServiceImplBase : RpcBindableService, AsyncService {
        override fun subscribe(context: RpcInvocationContext, request: PlayersSubscribeParams, stream: RpcServerStream<PlayersListEvent>) =
            RpcServerCalls.unimplementedStreaming(METHOD_SUBSCRIBE, stream)

        /**
         * Final, so the routing is fixed; the cast throws ClassCastException if a message other
         * than PlayersSubscribeParams arrives.
         */
        final override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME)
            .addServerStreaming(METHOD_SUBSCRIBE) { context, request, stream -> subscribe(context, request as PlayersSubscribeParams, stream) }
            .build()
    }

    class PlayersServiceStub(private val transport: RpcClientTransport)
}
