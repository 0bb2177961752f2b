package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.HostUserAccount
import com.fendarel.agent.proto.HostUserServiceRpc
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.UserAction
import com.fendarel.agent.proto.UserActionParams
import com.fendarel.agent.proto.UserListEvent
import com.fendarel.agent.proto.UserListParams
import com.fendarel.agent.proto.UserListResult
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Host user service implementation: streams the host's user accounts and creates, deletes,
 * disables and enables them. The users capability is advertised only when the handler reports
 * itself available.
 */
class HostUserHandler : HostUserServiceRpc.HostUserServiceImplBase() {
    companion object {
        private val TOOLS = listOf("useradd", "userdel", "usermod", "chpasswd")
        private val UID_MIN = Regex("""^\s*UID_MIN\s+(\d+)""")

        // A host with an account file and the account tools.
        fun isAvailable(): Boolean = File("/etc/passwd").isFile && TOOLS.all { HostTools.find(it) != null }
    }

    /**
     * Open Subscribe streams by stream id, each with its query; a stream leaves on cancel.
     */
    private val subscriptions = ConcurrentHashMap<String, Pair<RpcServerStream<UserListEvent>, String>>()

    override fun subscribe(
        context: RpcInvocationContext,
        request: UserListParams,
        stream: RpcServerStream<UserListEvent>,
    ) = RpcServerCalls.streaming {
        subscriptions[stream.id()] = stream to request.query
        stream.onCancel { subscriptions.remove(stream.id()) }
        stream.send(listEvent(readAccounts(), request.query))
    }

    override suspend fun action(context: RpcInvocationContext, request: UserActionParams): OperationOutcome =
        RpcServerCalls.unary {
            val name = request.name
            require(name.isNotBlank()) { "A user name is required" }
            // chpasswd reads one "name:password" per line, so a line break would set another account.
            require(request.password.none { it == '\n' || it == '\r' }) { "The password may not contain a line break" }
            val failure = when (request.action) {
                UserAction.USER_ACTION_CREATE -> runTool(createCommand(request))
                    ?: if (request.hasPassword()) runTool(listOf("chpasswd"), "$name:${request.password}\n") else null
                UserAction.USER_ACTION_DELETE -> runTool(listOf("userdel", "--", name))
                UserAction.USER_ACTION_DISABLE -> runTool(listOf("usermod", "-L", "--", name))
                UserAction.USER_ACTION_ENABLE -> runTool(listOf("usermod", "-U", "--", name))
                else -> throw IllegalArgumentException("Unsupported user action ${request.action}")
            }
            broadcast()
            failure?.let { ProtoMetadata.operation(false, it) }
                ?: ProtoMetadata.successOperation("User $name ${request.action.name.removePrefix("USER_ACTION_").lowercase()}d")
        }

    private fun createCommand(request: UserActionParams): List<String> = buildList {
        add("useradd")
        add("-m")
        if (request.hasFullName()) addAll(listOf("-c", request.fullName))
        if (request.hasHome()) addAll(listOf("-d", request.home))
        if (request.hasShell()) addAll(listOf("-s", request.shell))
        addAll(listOf("--", request.name))
    }

    /**
     * Null on exit 0, otherwise the tool's message.
     */
    private fun runTool(command: List<String>, input: String? = null): String? {
        val tool = HostTools.find(command[0])?.path ?: command[0]
        val (exitCode, output) = HostTools.run(listOf(tool) + command.drop(1), input)
        return if (exitCode == 0) null else output.trim().ifEmpty { "${command[0]} exited with code $exitCode" }
    }

    private fun broadcast() {
        if (subscriptions.isEmpty()) return
        val accounts = readAccounts()
        subscriptions.values.forEach { (stream, query) -> stream.send(listEvent(accounts, query)) }
    }

    private fun listEvent(accounts: List<HostUserAccount>, query: String): UserListEvent =
        UserListEvent.newBuilder()
            .setMeta(ProtoMetadata.snapshot("host:users"))
            .setSnapshot(
                UserListResult.newBuilder()
                    .addAllUsers(accounts.filter { it.name.contains(query, ignoreCase = true) }),
            )
            .build()

    /**
     * The accounts of /etc/passwd. An account is a system one below login.defs' UID_MIN (1000
     * when it sets none); enabled comes from the lock mark ("!") in /etc/shadow and is left unset
     * when that file can't be read.
     */
    private fun readAccounts(): List<HostUserAccount> {
        val uidMin = File("/etc/login.defs").takeIf { it.canRead() }?.readLines()
            ?.firstNotNullOfOrNull { UID_MIN.find(it)?.groupValues?.get(1)?.toLongOrNull() } ?: 1000L
        val passwords = File("/etc/shadow").takeIf { it.canRead() }?.readLines()
            ?.associate { it.substringBefore(':') to it.split(':').getOrElse(1) { "" } }
        return File("/etc/passwd").readLines().mapNotNull { line ->
            val fields = line.split(':')
            if (fields.size < 7) return@mapNotNull null
            HostUserAccount.newBuilder()
                .setName(fields[0])
                .setHome(fields[5])
                .setShell(fields[6])
                .apply {
                    // The full name is the first part of the comment field.
                    fields[4].substringBefore(',').takeIf { it.isNotEmpty() }?.let { setFullName(it) }
                    fields[2].toLongOrNull()?.let { setSystem(it < uidMin) }
                    passwords?.get(fields[0])?.let { setEnabled(!it.startsWith("!")) }
                }
                .build()
        }
    }
}
