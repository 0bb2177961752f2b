/*
 * Gathers facts about the local host and writes them into a ServerInfo builder. The capability set
 * starts from a fixed group, and users, services and containers are added only when their handlers
 * report availability at call time. The host fields are filled in one pass: the default shell,
 * every filesystem root, the live process count, the system snapshot and an optional JVM
 * memory-pressure snapshot. The remaining helpers just wrap runtime flags into ClassInfo messages.
 */
package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.AgentKind
import com.fendarel.agent.proto.Capability
import com.fendarel.agent.proto.ClassFlagValue
import com.fendarel.agent.proto.ClassInfo
import com.fendarel.agent.proto.DiskInfo
import com.fendarel.agent.proto.RuntimeFlag
import com.fendarel.agent.proto.ServerInfo
import java.io.File
import java.util.EnumSet
import java.util.Locale

object HostMetadata {
    fun baseHostCapabilities(): EnumSet<Capability> {
        val capabilities = EnumSet.of(
            Capability.CAPABILITY_FILESYSTEM,
            Capability.CAPABILITY_SYSTEM_METRICS,
            Capability.CAPABILITY_TERMINAL,
            Capability.CAPABILITY_PROCESSES,
            Capability.CAPABILITY_DATABASES,
            Capability.CAPABILITY_FILE_ACL,
        )
        if (HostUserHandler.isAvailable()) {
            capabilities.add(Capability.CAPABILITY_USERS)
        }
        if (HostServiceHandler.isAvailable()) {
            capabilities.add(Capability.CAPABILITY_SERVICES)
        }
        if (HostContainerHandler.isContainerIntegrationAvailable()) {
            capabilities.add(Capability.CAPABILITY_CONTAINERS)
        }
        return capabilities
    }

    /**
     * JvmOverloads also exposes a Java overload without the memory snapshot. When the snapshot is
     * null, that part of the builder is left untouched.
     */
    @JvmOverloads
    fun apply(
        builder: ServerInfo.Builder,
        agentKind: AgentKind?,
        capabilities: Collection<Capability>,
        memoryPressureSnapshot: HostJvmMemoryPressureSnapshot? = null,
    ) {
        builder.setAgentKind(agentKind)
        builder.addAllCapabilities(ArrayList(capabilities))
        builder.setDefaultShell(defaultShell())
        builder.addAllDisks(listDisks())
        builder.setProcessCount(processCount())
        HostSystemSnapshot.applyTo(builder)
        memoryPressureSnapshot?.applyTo(builder)
    }

    fun classInfo(flags: Collection<ClassFlagValue>): ClassInfo =
        ClassInfo.newBuilder()
            .addAllFlags(flags)
            .build()

    fun classFlag(flag: RuntimeFlag?, enabled: Boolean): ClassFlagValue =
        ClassFlagValue.newBuilder()
            .setFlag(flag)
            .setEnabled(enabled)
            .build()

    /**
     * Any os.name containing "win" counts as Windows and uses COMSPEC; everything else uses SHELL.
     * When the variable is unset, the fallback is powershell.exe or /bin/sh respectively.
     */
    fun defaultShell(): String? =
        if (System.getProperty("os.name", "").lowercase(Locale.ROOT).contains("win")) {
            System.getenv().getOrDefault("COMSPEC", "powershell.exe")
        } else {
            System.getenv().getOrDefault("SHELL", "/bin/sh")
        }

    private fun listDisks(): List<DiskInfo> {
        val disks = mutableListOf<DiskInfo>()
        for (root in File.listRoots()) {
            if (root == null) continue
            // Used bytes are total minus usable space, clamped at zero. For example, total 100 GB
            // with usable 30 GB gives used 70 GB and free 30 GB. Usable space counts only what
            // this JVM may write, so space reserved from it shows as used.
            disks += DiskInfo.newBuilder()
                .setName(root.path)
                .setPath(root.path)
                .setTotalBytes(root.totalSpace)
                .setUsedBytes(maxOf(0L, root.totalSpace - root.usableSpace))
                .setFreeBytes(root.usableSpace)
                .setWritable(root.canWrite())
                .build()
        }
        return disks
    }

    /**
     * use closes the process stream after counting. toIntExact throws ArithmeticException instead
     * of wrapping if the count exceeds the Int range.
     */
    private fun processCount(): Int =
        ProcessHandle.allProcesses().use { processes ->
            Math.toIntExact(processes.count())
        }
}
