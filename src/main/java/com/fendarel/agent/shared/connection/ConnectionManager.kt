package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.AgentHello
import com.fendarel.agent.proto.Auth
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.OAuthLoginChallengeCompleteRequest
import com.fendarel.agent.proto.OAuthLoginChallengeCompleteResponse
import com.fendarel.agent.proto.RpcCompressionCodec
import com.fendarel.agent.proto.RpcEnvelope
import com.fendarel.agent.proto.RpcError
import com.fendarel.agent.proto.RpcPayload
import com.fendarel.agent.proto.RpcRequest
import com.fendarel.agent.proto.RpcResponse
import com.fendarel.agent.proto.RpcStreamEnd
import com.fendarel.agent.proto.RpcStreamMessage
import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.BuildInfo
import com.fendarel.agent.shared.FendaRelConfig
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.console.ConsoleCommandExecutor
import com.fendarel.agent.shared.handler.LuckPermsResolver
import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcCallSink
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcControllers
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Keeps one WebSocket to the dashboard's signaling URL and serves the dashboard over it. Each
 * binary frame is one RpcEnvelope. After every connect the agent says hello; the dashboard answers
 * with the codec for every body, or refuses. It then opens and closes sessions, each with the grant
 * its requests are checked against, and calls the registered services. The agent calls the
 * dashboard over the same socket, as an [RpcClientTransport].
 *
 * A lost connection, or a refused hello, is retried after a pause that starts at 1 s and doubles up
 * to 60 s; a connection that was accepted starts the pause over.
 */
class ConnectionManager(private val config: FendaRelConfig) : RpcClientTransport {
    companion object {
        val logger: KLogger = KotlinLogging.logger {}
        private const val INITIAL_RECONNECT_DELAY_MS = 1_000L
        private const val MAX_RECONNECT_DELAY_MS = 60_000L
        private const val CONNECT_TIMEOUT_SECONDS = 10L
        /**
         * How long shutdown waits for the dashboard to answer the close before dropping the socket.
         */
        private const val CLOSE_TIMEOUT_SECONDS = 5L
        /**
         * Prefix of the call ids of agent-to-dashboard calls, which keeps them apart from the
         * dashboard's own.
         */
        private const val AGENT_CALL_ID_PREFIX = "a-"
        private val METHOD_COMPLETE_OAUTH_LOGIN_CHALLENGE = RpcMethodDescriptor.create(
            Auth.getDescriptor().findServiceByName("AgentAuthService"),
            "CompleteOAuthLoginChallenge",
            OAuthLoginChallengeCompleteRequest.getDefaultInstance(),
            OAuthLoginChallengeCompleteResponse.getDefaultInstance(),
        )
    }

    private val httpClient: HttpClient by lazy { HttpClient.newHttpClient() }
    private val lock = Any()

    /**
     * The thread running the connection loop; the loop ends once this no longer points at it.
     */
    @Volatile
    private var worker: Thread? = null

    /**
     * The open connection, from connect until it closes.
     */
    @Volatile
    private var link: Link? = null

    /**
     * Session id to the evaluator of the grant the session was opened with. Sessions belong to the
     * connection: a dropped socket closes them all.
     */
    private val sessions = ConcurrentHashMap<String, AuthorizationEvaluator>()
    private val disconnectListeners = CopyOnWriteArrayList<(String) -> Unit>()
    private val nextCallId = AtomicLong()

    @Volatile
    private var serviceDispatcher: RpcServiceDispatcher? = null

    @Volatile
    private var streamManager: RpcStreamManager? = null

    @Volatile
    private var serverInfoSupplier: (() -> ServerInfo?)? = null

    /**
     * Held for the platform; the connection itself does not use it.
     */
    @Volatile
    private var audienceAnalyticsStore: AudienceAnalyticsStore? = null

    /**
     * Held for the platform; console commands reach the agent as console service calls, so the
     * connection does not use it.
     */
    @Volatile
    private var consoleCommandExecutor: ConsoleCommandExecutor? = null

    /**
     * Held for the platform; the connection itself does not use it.
     */
    @Volatile
    private var luckPermsResolver: LuckPermsResolver? = null

    fun setServiceDispatcher(dispatcher: RpcServiceDispatcher) {
        serviceDispatcher = dispatcher
    }

    fun setStreamManager(streamManager: RpcStreamManager) {
        this.streamManager = streamManager
    }

    fun setAudienceAnalyticsStore(store: AudienceAnalyticsStore?) {
        audienceAnalyticsStore = store
    }

    fun setConsoleCommandExecutor(executor: ConsoleCommandExecutor) {
        consoleCommandExecutor = executor
    }

    fun setLuckPermsResolver(resolver: LuckPermsResolver?) {
        luckPermsResolver = resolver
    }

    /**
     * Asked for a fresh snapshot on every connect; it goes into the hello.
     */
    fun setServerInfoSupplier(supplier: () -> ServerInfo?) {
        serverInfoSupplier = supplier
    }

    /**
     * Called with the session id when the dashboard closes a session, and for every open session
     * when the socket drops or the manager shuts down.
     */
    fun addDisconnectListener(listener: (sessionId: String) -> Unit) {
        disconnectListeners += listener
    }

    /**
     * Connects in the background and keeps reconnecting until [shutdown]. A second call while
     * running does nothing.
     */
    fun start() {
        synchronized(lock) {
            if (worker != null) return
            val thread = Thread(::runConnectionLoop, "fendarel-connection").apply { isDaemon = true }
            // Set before the thread starts, since the loop runs only while it is the worker.
            worker = thread
            thread.start()
        }
    }

    /**
     * Stops reconnecting, closes the socket with a normal close, and closes every session.
     */
    fun shutdown() {
        val thread: Thread?
        val active: Link?
        synchronized(lock) {
            thread = worker
            worker = null
            active = link
        }
        thread?.interrupt()
        active?.close()
    }

    /**
     * Reports a completed player login challenge to the dashboard and returns its answer. Throws
     * when there is no accepted connection, on an error reply and on timeout.
     */
    suspend fun completeOAuthLoginChallenge(
        challengeCode: String,
        playerUuid: String,
        playerName: String,
        playerAddress: String,
    ): OAuthLoginChallengeCompleteResponse? =
        RpcClientCalls.asyncUnaryCall(
            this,
            METHOD_COMPLETE_OAUTH_LOGIN_CHALLENGE,
            OAuthLoginChallengeCompleteRequest.newBuilder()
                .setChallengeCode(challengeCode)
                .setPlayerUuid(playerUuid)
                .setPlayerName(playerName)
                .setPlayerAddress(playerAddress)
                .build(),
            RpcCallOptions.DEFAULT,
        )

    /**
     * An error reply throws [RpcControllers.RpcStatusException] with the dashboard's code and
     * message.
     */
    override suspend fun unaryCall(fullMethodName: String, request: Message, options: RpcCallOptions): ByteArray? {
        val active = link?.takeIf { it.accepted }
            ?: throw IllegalStateException("Not connected to the dashboard")
        return active.call(fullMethodName, request, options)
    }

    /**
     * True once the dashboard has accepted the hello of the open connection.
     */
    fun isConnected(): Boolean = link?.accepted == true

    /**
     * Null for a session that is not open.
     */
    internal fun sessionAuthorizer(sessionId: String): AuthorizationEvaluator? = sessions[sessionId]

    private fun runConnectionLoop() {
        var delayMillis = INITIAL_RECONNECT_DELAY_MS
        while (worker === Thread.currentThread()) {
            val url = config.signalingUrl
            val accepted = try {
                connectOnce(url)
            } catch (interrupted: InterruptedException) {
                break
            } catch (error: Exception) {
                logger.warn { "[connection] Could not connect to the dashboard at $url: ${describe(error)}" }
                false
            }
            if (worker !== Thread.currentThread()) break
            if (accepted) {
                delayMillis = INITIAL_RECONNECT_DELAY_MS
            }
            logger.info { "[connection] Reconnecting to the dashboard in ${delayMillis / 1000} s" }
            try {
                Thread.sleep(delayMillis)
            } catch (interrupted: InterruptedException) {
                break
            }
            if (!accepted) {
                delayMillis = minOf(delayMillis * 2, MAX_RECONNECT_DELAY_MS)
            }
        }
    }

    /**
     * Connects, says hello and waits until the socket closes. Returns whether the dashboard
     * accepted the hello.
     */
    private fun connectOnce(url: String): Boolean {
        val connection = Link()
        val pending = httpClient.newWebSocketBuilder()
            .connectTimeout(Duration.ofSeconds(CONNECT_TIMEOUT_SECONDS))
            .buildAsync(URI.create(url), connection)
        val socket = try {
            pending.get()
        } catch (interrupted: InterruptedException) {
            // Shutdown came during the connect; a socket that still opens is dropped at once.
            pending.thenAccept { it.abort() }
            throw interrupted
        } catch (error: ExecutionException) {
            throw error.cause as? Exception ?: error
        }
        synchronized(lock) {
            if (worker !== Thread.currentThread()) {
                socket.abort()
                return false
            }
            link = connection
        }
        connection.sendHello()
        // An interrupt here is shutdown, which closes the socket itself.
        connection.closed.get()
        return connection.accepted
    }

    private fun serverInfoSnapshot(): ServerInfo? = try {
        serverInfoSupplier?.invoke()
    } catch (error: Exception) {
        logger.warn(error) { "[connection] Server info snapshot failed; the hello goes without it" }
        null
    }

    private fun closeSession(sessionId: String) {
        if (sessions.remove(sessionId) == null) return
        streamManager?.cancelSession(sessionId)
        // Each listener runs on its own, so one failure does not skip the others.
        disconnectListeners.forEach { listener ->
            try {
                listener(sessionId)
            } catch (error: Exception) {
                logger.warn(error) { "[connection] Disconnect listener failed for session $sessionId" }
            }
        }
    }

    /**
     * The first message along the cause chain, e.g. "Connection refused" for a failed connect.
     */
    private fun describe(error: Throwable): String =
        generateSequence(error) { it.cause }.firstNotNullOfOrNull { it.message } ?: error.javaClass.name

    /**
     * One WebSocket connection: its listener, its selected codec, the answers to the calls it
     * carried and the replies awaited on it.
     */
    private inner class Link : WebSocket.Listener, RpcCallSink {
        @Volatile
        private var socket: WebSocket? = null

        @Volatile
        var accepted = false

        /**
         * None until the dashboard selects one.
         */
        @Volatile
        private var codec = RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE

        /**
         * Completed once the socket is closed, however it closed.
         */
        val closed = CompletableFuture<Unit>()
        private val dropped = AtomicBoolean(false)
        private val pendingCalls = ConcurrentHashMap<String, CompletableDeferred<ByteArray?>>()

        /**
         * The JDK socket allows one outstanding send at a time.
         */
        private val sendLock = Any()

        /**
         * A frame may arrive in parts; they are joined here until the last one.
         */
        private val inbound = ByteArrayOutputStream()

        override fun onOpen(webSocket: WebSocket) {
            socket = webSocket
            webSocket.request(1)
        }

        override fun onBinary(webSocket: WebSocket, data: ByteBuffer, last: Boolean): CompletionStage<*>? {
            val bytes = ByteArray(data.remaining())
            data.get(bytes)
            inbound.write(bytes)
            if (last) {
                val frame = inbound.toByteArray()
                inbound.reset()
                try {
                    handle(RpcEnvelope.parseFrom(frame))
                } catch (error: Exception) {
                    logger.warn(error) { "[connection] Failed to handle a frame from the dashboard" }
                }
            }
            webSocket.request(1)
            return null
        }

        /**
         * The protocol uses binary frames only; text is ignored.
         */
        override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
            webSocket.request(1)
            return null
        }

        override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String): CompletionStage<*>? {
            logger.info { "[connection] Dashboard connection closed ($statusCode${if (reason.isBlank()) "" else ": $reason"})" }
            dropped()
            return null
        }

        override fun onError(webSocket: WebSocket, error: Throwable) {
            logger.warn { "[connection] Dashboard connection failed: ${describe(error)}" }
            dropped()
        }

        fun sendHello() {
            val hello = AgentHello.newBuilder()
                .setAgentKey(config.agentKey)
                .setAgentVersion(BuildInfo.VERSION)
                .addAllSupportedCodecs(RpcPayloadCompression.supportedCodecs())
            serverInfoSnapshot()?.let(hello::setServerInfo)
            send(RpcEnvelope.newBuilder().setHello(hello).build())
        }

        private fun handle(envelope: RpcEnvelope) {
            when (envelope.kindCase) {
                RpcEnvelope.KindCase.HELLO_ACCEPTED -> {
                    codec = RpcPayloadCompression.normalizeSelectedCodec(envelope.helloAccepted.selectedCodec)
                    accepted = true
                    logger.info { "[connection] Connected to the dashboard (compression $codec)" }
                }

                RpcEnvelope.KindCase.HELLO_REJECTED -> {
                    logger.warn { "[connection] The dashboard refused this agent: ${envelope.helloRejected.reason}" }
                    socket?.sendClose(WebSocket.NORMAL_CLOSURE, "")
                }

                RpcEnvelope.KindCase.SESSION_OPEN -> {
                    val open = envelope.sessionOpen
                    sessions[open.sessionId] = AuthorizationEvaluator(open.grant)
                    logger.debug { "[connection] Session ${open.sessionId} opened" }
                }

                RpcEnvelope.KindCase.SESSION_CLOSE -> {
                    closeSession(envelope.sessionClose.sessionId)
                    logger.debug { "[connection] Session ${envelope.sessionClose.sessionId} closed" }
                }

                RpcEnvelope.KindCase.REQUEST -> dispatch(envelope.request)

                RpcEnvelope.KindCase.RESPONSE -> {
                    val response = envelope.response
                    val reply = pendingCalls.remove(response.callId) ?: return
                    try {
                        reply.complete(RpcPayloadCompression.decodePayload(response.bodyOrNull()))
                    } catch (error: IOException) {
                        reply.completeExceptionally(error)
                    }
                }

                RpcEnvelope.KindCase.ERROR -> {
                    val error = envelope.error
                    pendingCalls.remove(error.callId)
                        ?.completeExceptionally(RpcControllers.RpcStatusException(error.code, error.message))
                }

                RpcEnvelope.KindCase.CANCEL -> streamManager?.cancel(envelope.cancel.callId)

                else -> logger.debug { "[connection] Ignored a ${envelope.kindCase} frame" }
            }
        }

        private fun dispatch(request: RpcRequest) {
            val dispatcher = serviceDispatcher
            if (dispatcher == null) {
                error(request.callId, ErrorCode.ERROR_CODE_UNAVAILABLE, "No services are registered")
                return
            }
            val body = try {
                RpcPayloadCompression.decodePayload(request.bodyOrNull())
            } catch (failure: IOException) {
                error(request.callId, ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "Malformed body: ${describe(failure)}")
                return
            }
            dispatcher.dispatch(
                request.callId,
                request.method,
                request.sessionId,
                body,
                sessions[request.sessionId],
                this,
            )
        }

        suspend fun call(fullMethodName: String, request: Message, options: RpcCallOptions): ByteArray? {
            val callId = AGENT_CALL_ID_PREFIX + nextCallId.incrementAndGet()
            val reply = CompletableDeferred<ByteArray?>()
            pendingCalls[callId] = reply
            try {
                val envelope = RpcEnvelope.newBuilder()
                    .setRequest(
                        RpcRequest.newBuilder()
                            .setCallId(callId)
                            .setMethod(fullMethodName)
                            .setBody(payload(request)),
                    )
                    .build()
                check(send(envelope)) { "Connection to the dashboard closed" }
                return withTimeout(options.timeoutMillis) { reply.await() }
            } catch (timeout: TimeoutCancellationException) {
                throw TimeoutException("$fullMethodName got no reply within ${options.timeoutMillis} ms")
            } finally {
                pendingCalls.remove(callId)
            }
        }

        override fun response(callId: String, message: Message?) {
            val response = RpcResponse.newBuilder().setCallId(callId)
            try {
                message?.let { response.setBody(payload(it)) }
            } catch (failure: IOException) {
                error(callId, ErrorCode.ERROR_CODE_INTERNAL, describe(failure))
                return
            }
            send(RpcEnvelope.newBuilder().setResponse(response).build())
        }

        override fun error(callId: String, code: ErrorCode, message: String) {
            send(
                RpcEnvelope.newBuilder()
                    .setError(RpcError.newBuilder().setCallId(callId).setCode(code).setMessage(message))
                    .build(),
            )
        }

        /**
         * A message too large to send fails its stream.
         */
        override fun streamMessage(callId: String, message: Message) {
            val body = try {
                payload(message)
            } catch (error: IOException) {
                streamManager?.failStream(callId, ErrorCode.ERROR_CODE_INTERNAL, describe(error))
                return
            }
            send(
                RpcEnvelope.newBuilder()
                    .setStreamMessage(RpcStreamMessage.newBuilder().setCallId(callId).setBody(body))
                    .build(),
            )
        }

        override fun streamEnd(callId: String) {
            send(RpcEnvelope.newBuilder().setStreamEnd(RpcStreamEnd.newBuilder().setCallId(callId)).build())
        }

        /**
         * Sends a normal close and waits briefly for the dashboard's answer, after which the JDK
         * closes the socket; a socket that does not answer is dropped. Either way the connection's
         * sessions are closed before this returns.
         */
        fun close() {
            val active = socket
            if (active != null && !closed.isDone) {
                try {
                    active.sendClose(WebSocket.NORMAL_CLOSURE, "Agent shutting down")
                        .thenCompose { closed }
                        .get(CLOSE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                } catch (error: Exception) {
                    logger.debug { "[connection] Close not answered: ${describe(error)}" }
                    active.abort()
                }
            }
            dropped()
        }

        /**
         * Runs once per connection: fails the calls awaiting a reply, cancels every stream and
         * closes every session.
         */
        private fun dropped() {
            if (!dropped.compareAndSet(false, true)) return
            closed.complete(Unit)
            synchronized(lock) {
                if (link === this) link = null
            }
            pendingCalls.values.forEach { it.completeExceptionally(IllegalStateException("Connection to the dashboard closed")) }
            pendingCalls.clear()
            streamManager?.cancelAll()
            sessions.keys.toList().forEach(::closeSession)
        }

        /**
         * False when the socket is closed or the send failed; the caller's answer is then lost with
         * the connection.
         */
        private fun send(envelope: RpcEnvelope): Boolean {
            val active = socket ?: return false
            if (closed.isDone) return false
            synchronized(sendLock) {
                return try {
                    active.sendBinary(ByteBuffer.wrap(envelope.toByteArray()), true).get()
                    true
                } catch (error: ExecutionException) {
                    logger.debug { "[connection] Send failed: ${describe(error.cause ?: error)}" }
                    false
                }
            }
        }

        private fun payload(message: Message): RpcPayload =
            requireNotNull(RpcPayloadCompression.createPayload(message.toByteArray(), codec))
    }

    private fun RpcRequest.bodyOrNull(): RpcPayload? = if (hasBody()) body else null

    private fun RpcResponse.bodyOrNull(): RpcPayload? = if (hasBody()) body else null
}
