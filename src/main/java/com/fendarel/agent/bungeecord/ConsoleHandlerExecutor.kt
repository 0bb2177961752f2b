/*
 * Adapts a ConsoleHandler to ConsoleCommandExecutor, passing each command string straight to
 * executeCommand and returning its ConsoleExecuteResult unchanged.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.agent.bungeecord.handler.ConsoleHandler
import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.shared.console.ConsoleCommandExecutor

internal class ConsoleHandlerExecutor(private val handler: ConsoleHandler) : ConsoleCommandExecutor {
    override suspend fun execute(command: String): ConsoleExecuteResult = handler.executeCommand(command)
}
