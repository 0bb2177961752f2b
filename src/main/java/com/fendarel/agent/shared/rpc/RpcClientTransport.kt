package com.fendarel.agent.shared.rpc

import com.fendarel.agent.shadow.protobuf.Message

/**
 * Carries agent-to-dashboard calls. [unaryCall] sends the request to the method named
 * "<service full name>/<Method>" and returns the reply body, or null for a reply without one. An
 * error reply, a missing connection or a timeout throw.
 */
interface RpcClientTransport {
    suspend fun unaryCall(fullMethodName: String, request: Message, options: RpcCallOptions): ByteArray?
}
