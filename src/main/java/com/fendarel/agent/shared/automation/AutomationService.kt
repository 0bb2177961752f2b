package com.fendarel.agent.shared.automation

import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.shared.store.AgentStateStore

/**
 * Runs the automations stored in the local state DB on its own executor, each as a shell command or
 * a proxy console command through the given executors. Built only when the console RPC handler
 * registered, and started right after construction.
 */
class AutomationService(
    private val stateStore: AgentStateStore,
    private val executors: AutomationExecutors,
) {
    companion object {
        fun runShellCommand(command: String): OperationOutcome = TODO("automation")
    }

    /**
     * How an automation's command is run: on the host's shell, or as the proxy console. Both block
     * the calling automation thread until the command finishes.
     */
    class AutomationExecutors(
        val shell: (String) -> OperationOutcome,
        val console: (String) -> ConsoleExecuteResult,
    )

    init {
        TODO("automation")
    }

    fun start(): Unit = TODO("automation")

    fun shutdown(): Unit = TODO("automation")
}
