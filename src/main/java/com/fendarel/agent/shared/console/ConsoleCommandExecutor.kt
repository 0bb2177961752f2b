package com.fendarel.agent.shared.console

import com.fendarel.agent.proto.ConsoleExecuteResult

/**
 * Runs a console command on behalf of the connection manager, as the platform's console, and
 * returns its result.
 */
interface ConsoleCommandExecutor {
    suspend fun execute(command: String): ConsoleExecuteResult
}
