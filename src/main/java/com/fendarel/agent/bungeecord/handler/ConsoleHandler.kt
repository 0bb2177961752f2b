/*
 * Serves the console RPC service on a BungeeCord proxy: live and paged log streams backed by the
 * shared log handle, command execution through the proxy's plugin manager, and completion of
 * command names. Each streaming call registers the stream id with the log handle, hooks removal on
 * cancel, and only then sends its one snapshot. Execution and completion call straight into the
 * proxy and wrap the outcome in protobuf results.
 */
package com.fendarel.agent.bungeecord.handler

import com.fendarel.agent.proto.ConsoleCommandResult
import com.fendarel.agent.proto.ConsoleCompleteParams
import com.fendarel.agent.proto.ConsoleCompleteResult
import com.fendarel.agent.proto.ConsoleExecuteParams
import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.proto.ConsoleHistorySubscribeEvent
import com.fendarel.agent.proto.ConsoleServiceRpc
import com.fendarel.agent.proto.ConsoleSubscribeData
import com.fendarel.agent.proto.ConsoleSubscribeEvent
import com.fendarel.agent.proto.ConsoleSubscribeParams
import com.fendarel.agent.proto.ConsoleSuggestion
import com.fendarel.agent.shared.log.ConsoleLogHandle
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager

import net.md_5.bungee.api.ProxyServer

internal class ConsoleHandler(
    private val proxy: ProxyServer,
    private val logCollector: ConsoleLogHandle,
    streamManager: RpcStreamManager,
) : ConsoleServiceRpc.ConsoleServiceImplBase() {
    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override fun subscribeHistory(
        context: RpcInvocationContext,
        request: ConsoleHistoryParams,
        stream: RpcServerStream<ConsoleHistorySubscribeEvent>,
    ) = RpcServerCalls.streaming {
        // The history subscription is keyed by stream id together with the request, and the cancel
        // hook removes it by that same id.
        logCollector.addHistorySubscription(stream.id(), request)
        stream.onCancel { logCollector.removeHistorySubscription(stream.id()) }
        // The first event is the page the request asks for, built by the log handle from the same
        // params the subscription was registered with.
        stream.send(
            ConsoleHistorySubscribeEvent.newBuilder()
                .setMeta(ProtoMetadata.snapshot("console:history"))
                .setSnapshot(logCollector.getHistoryPage(request))
                .build(),
        )
    }

    override suspend fun execute(
        context: RpcInvocationContext,
        request: ConsoleExecuteParams,
    ): ConsoleExecuteResult =
        executeCommand(request.command)

    override suspend fun complete(
        context: RpcInvocationContext,
        request: ConsoleCompleteParams,
    ): ConsoleCompleteResult {
        val input = request.command
        // Clamping keeps substring in range: a cursor of 50 on a 10-character command becomes 10,
        // and a negative cursor becomes 0.
        val cursor = request.cursor.coerceIn(0, input.length)
        // The token being completed starts after the last space before the cursor
        val rangeStart = input.lastIndexOf(' ', cursor - 1) + 1
        // Example: for "alert hel" with cursor 9, lastIndexOf(' ', 8) is 5, so rangeStart is 6 and
        // prefix is "hel"; with no space, or cursor 0, lastIndexOf gives -1 and rangeStart is 0.
        val prefix = input.substring(rangeStart, cursor).lowercase()
        // The range tells the client which part of its input the suggestions replace, from the
        // token start up to the cursor, not to the end of the line.
        val response = ConsoleCompleteResult.newBuilder()
            .setRangeStart(rangeStart)
            .setRangeEnd(cursor)

        // A rangeStart of 0 means no space precedes the cursor, so the token is the command name.
        completeCommand(prefix, rangeStart == 0)
            .forEach { suggestion ->
                response.addSuggestions(ConsoleSuggestion.newBuilder().setText(suggestion).build())
            }

        return response.build()
    }

    override fun subscribe(
        context: RpcInvocationContext,
        request: ConsoleSubscribeParams,
        stream: RpcServerStream<ConsoleSubscribeEvent>,
    ) = RpcServerCalls.streaming {
        // When lines is unset, 100 is asked of getHistory; hasLines tells an unset field apart
        // from an explicit 0, which is passed through as 0.
        val lines = if (request.hasLines()) request.lines else 100

        logCollector.addSubscription(stream.id())
        stream.onCancel { logCollector.removeSubscription(stream.id()) }

        stream.send(
            ConsoleSubscribeEvent.newBuilder()
                .setMeta(ProtoMetadata.snapshot("console:live"))
                .setSnapshot(
                    ConsoleSubscribeData.newBuilder()
                        .addAllLines(logCollector.getHistory(lines))
                        .build(),
                )
                .build(),
        )
    }

    // Only the command name itself is completed, not its arguments
    private fun completeCommand(prefix: String, isCommandName: Boolean): List<String> {
        if (!isCommandName) return emptyList()

        // Matching ignores case because complete already lowercased the prefix and each key is
        // lowercased here, while the key is returned in its own casing; an empty prefix matches
        // every command.
        return proxy.pluginManager.commands
            .map { it.key }
            .filter { command -> command.lowercase().startsWith(prefix) }
    }

    suspend fun executeCommand(command: String): ConsoleExecuteResult {
        // The command runs as the proxy console sender, and the boolean from dispatchCommand is
        // the only outcome reported; no command output is captured.
        val success = proxy.pluginManager.dispatchCommand(proxy.console, command)

        return consoleExecuteResult(success)
    }

    private fun consoleExecuteResult(success: Boolean): ConsoleExecuteResult {
        // Both fields follow the same flag: true gives "Command dispatched" with SUCCESS, false
        // gives "Command failed" with FAILED.
        return ConsoleExecuteResult.newBuilder()
                .setResult(ProtoMetadata.operation(success, if (success) "Command dispatched" else "Command failed"))
                .setCommandResult(if (success) ConsoleCommandResult.CONSOLE_COMMAND_RESULT_SUCCESS else ConsoleCommandResult.CONSOLE_COMMAND_RESULT_FAILED).build()
    }
}
