package com.fendarel.agent.shared.automation

import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.shared.host.HostMetadata
import com.fendarel.agent.shared.host.HostTools
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.store.AgentStateStore
import java.util.Locale
import java.util.concurrent.ScheduledThreadPoolExecutor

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
        private const val OUTPUT_LINES = 20

        /**
         * Runs [command] through the host's default shell and waits for it: success on exit 0,
         * otherwise failed. The message gives the exit code and the output's last lines.
         */
        fun runShellCommand(command: String): OperationOutcome {
            val windows = System.getProperty("os.name", "").lowercase(Locale.ROOT).contains("win")
            val shell = checkNotNull(HostMetadata.defaultShell()) { "No default shell" }
            val (exitCode, output) = HostTools.run(listOf(shell, if (windows) "/c" else "-c", command))
            val lastLines = output.trimEnd().lines().takeLast(OUTPUT_LINES).joinToString("\n")
            return ProtoMetadata.operation(exitCode == 0, "Exit code $exitCode\n$lastLines".trimEnd())
        }
    }

    /**
     * How an automation's command is run: on the host's shell, or as the proxy console. Both block
     * the calling automation thread until the command finishes.
     */
    class AutomationExecutors(
        val shell: (String) -> OperationOutcome,
        val console: (String) -> ConsoleExecuteResult,
    )

    /**
     * The single automation thread, from [start] until [shutdown]. No automation is stored yet, so
     * nothing is scheduled on it.
     */
    @Volatile
    private var executor: ScheduledThreadPoolExecutor? = null

    fun start() {
        executor = ScheduledThreadPoolExecutor(1) { task ->
            Thread(task, "fendarel-automation").apply { isDaemon = true }
        }.apply { prestartCoreThread() }
    }

    fun shutdown() {
        executor?.shutdownNow()
        executor = null
    }
}
