package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.Rpc
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shadow.protobuf.Descriptors
import com.fendarel.agent.shadow.protobuf.Message

/**
 * One method of a service: its wire name, the action a session must be granted to call it, and the
 * default instances that parse its request and response.
 */
class RpcMethodDescriptor<Req : Message, Resp : Message> private constructor(
    val fullMethodName: String,
    val action: RpcAction,
    val requestDefault: Req,
    val responseDefault: Resp,
) {
    companion object {
        /**
         * The name is taken from the descriptor, e.g. "fendarel.protocol.ConsoleService/Execute",
         * and the action from the method's rpc_action option. A method without the option gets
         * RPC_ACTION_UNSPECIFIED, which no grant allows.
         */
        fun <Req : Message, Resp : Message> create(
            service: Descriptors.ServiceDescriptor,
            methodName: String,
            requestDefault: Req,
            responseDefault: Resp,
        ): RpcMethodDescriptor<Req, Resp> {
            val method = requireNotNull(service.findMethodByName(methodName)) {
                "Method $methodName not found in ${service.fullName}"
            }
            return RpcMethodDescriptor(
                "${service.fullName}/${method.name}",
                method.options.getExtension(Rpc.rpcAction),
                requestDefault,
                responseDefault,
            )
        }
    }
}
