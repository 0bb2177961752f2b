/*
 * Declares the events service contract: one server-streaming Subscribe method, an interface and
 * abstract base that bind it under SERVICE_NAME, and a stub holding a transport. A server
 * subclasses EventsServiceImplBase, overrides subscribe and registers the object through
 * bindService.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object EventsServiceRpc {
    const val SERVICE_NAME = "fendarel.protocol.EventsService"
    val METHOD_SUBSCRIBE = RpcMethodDescriptor.create(Events.getDescriptor().findServiceByName("EventsService"), "Subscribe", EventsSubscribeParams.getDefaultInstance(), EventsSubscribeEvent.getDefaultInstance())

    fun newStub(transport: RpcClientTransport): EventsServiceStub = EventsServiceStub(transport)

    interface AsyncService {
        // Returns nothing; events reach the caller only through stream.
        fun subscribe(context: RpcInvocationContext, request: EventsSubscribeParams, stream: RpcServerStream<EventsSubscribeEvent>)
    }

    abstract class EventsServiceImplBase : RpcBindableService, AsyncService {
        override fun subscribe(context: RpcInvocationContext, request: EventsSubscribeParams, stream: RpcServerStream<EventsSubscribeEvent>) =
            RpcServerCalls.unimplementedStreaming(METHOD_SUBSCRIBE, stream)

        /**
         * Final, so the routing stays fixed. The cast throws ClassCastException if a message other
         * than EventsSubscribeParams reaches this handler.
         */
        final override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME)
            .addServerStreaming(METHOD_SUBSCRIBE) { context, request, stream -> subscribe(context, request as EventsSubscribeParams, stream) }
            .build()
    }

    class EventsServiceStub(private val transport: RpcClientTransport)
}
