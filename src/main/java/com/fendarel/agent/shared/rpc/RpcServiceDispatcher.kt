package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException

/**
 * Where the answers to one incoming call go: the connection that carried the request.
 */
internal interface RpcCallSink {
    /**
     * A null message is a reply without a body.
     */
    fun response(callId: String, message: Message?)

    fun error(callId: String, code: ErrorCode, message: String)

    fun streamMessage(callId: String, message: Message)

    fun streamEnd(callId: String)
}

/**
 * Serves the registered services: finds the requested method, checks its action against the
 * session's evaluator, runs it off the socket thread and answers.
 */
class RpcServiceDispatcher(private val streamManager: RpcStreamManager) {
    companion object {
        val logger: KLogger = KotlinLogging.logger {}
    }

    private val methods = ConcurrentHashMap<String, RpcServiceDefinition.BoundMethod>()

    /**
     * SupervisorJob keeps one failed call from cancelling the others; handlers may block, so they
     * run on the IO pool.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Binds the service once and indexes its methods by full method name. A method registered
     * again replaces the earlier one.
     */
    fun registerService(service: RpcBindableService) {
        val definition = service.bindService()
        methods.putAll(definition.methods)
        logger.debug { "[rpc] Registered ${definition.serviceName} (${definition.methods.size} methods)" }
    }

    /**
     * Calls still running are cancelled and left unanswered.
     */
    fun shutdown() {
        scope.cancel()
        methods.clear()
    }

    /**
     * Refusals are answered at once: an unknown method with ERROR_CODE_UNIMPLEMENTED, an unknown
     * session ([authorizer] null) with ERROR_CODE_UNAUTHENTICATED, and an action the session is not
     * granted with ERROR_CODE_PERMISSION_DENIED. A null [body] parses as the default request.
     */
    internal fun dispatch(
        callId: String,
        methodName: String,
        sessionId: String,
        body: ByteArray?,
        authorizer: AuthorizationEvaluator?,
        sink: RpcCallSink,
    ) {
        val method = methods[methodName]
        if (method == null) {
            sink.error(callId, ErrorCode.ERROR_CODE_UNIMPLEMENTED, "Unknown method $methodName")
            return
        }
        if (authorizer == null) {
            sink.error(callId, ErrorCode.ERROR_CODE_UNAUTHENTICATED, "Unknown session")
            return
        }
        val action = method.descriptor.action
        if (!authorizer.isActionAllowed(action)) {
            sink.error(callId, ErrorCode.ERROR_CODE_PERMISSION_DENIED, "Action $action is not granted")
            return
        }
        val request = try {
            method.descriptor.requestDefault.parserForType.parseFrom(body ?: ByteArray(0))
        } catch (error: InvalidProtocolBufferException) {
            sink.error(callId, ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "Malformed request: ${error.message}")
            return
        }
        val context = CallContext(sessionId, authorizer)

        val unary = method.unary
        if (unary != null) {
            scope.launch {
                val response = try {
                    unary.handle(context, request)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    val failure = resolve(callId, methodName, error)
                    sink.error(callId, failure.code, failure.message)
                    return@launch
                }
                sink.response(callId, response)
            }
            return
        }

        val stream = streamManager.open(callId, RpcStreamManager.Peer(sessionId, authorizer), sink)
        if (stream == null) {
            sink.error(callId, ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "Call id $callId is already in use")
            return
        }
        // The stream is registered before the handler runs, so a cancel arriving meanwhile finds it.
        scope.launch {
            try {
                method.streaming!!.handle(context, request, stream)
            } catch (error: Exception) {
                val failure = resolve(callId, methodName, error)
                stream.fail(failure.code, failure.message)
            }
        }
    }

    /**
     * Denials and bad requests are logged without a stack trace, other failures with one.
     */
    private fun resolve(callId: String, methodName: String, error: Exception): RpcControllers.Failure {
        val failure = RpcControllers.resolveFailure(ErrorCode.ERROR_CODE_INTERNAL, error)
        if (failure.code == ErrorCode.ERROR_CODE_INTERNAL) {
            logger.warn(error) { "[rpc:$callId] $methodName failed: ${failure.message}" }
        } else {
            logger.debug { "[rpc:$callId] $methodName refused (${failure.code}): ${failure.message}" }
        }
        return failure
    }

    private class CallContext(
        private val sessionId: String,
        private val authorizer: AuthorizationEvaluator,
    ) : RpcInvocationContext {
        override fun sessionId(): String = sessionId

        override fun authorizer(): AuthorizationEvaluator = authorizer
    }
}
