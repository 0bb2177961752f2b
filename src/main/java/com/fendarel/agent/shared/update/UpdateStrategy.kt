package com.fendarel.agent.shared.update

import java.nio.file.Path

/**
 * The platform's part of an update: which release file to pick, where the downloaded jar goes,
 * how admins are told, and whether and how the host restarts to apply it.
 */
interface UpdateStrategy {
    /** The keyword that picks this platform's file among a release's files. */
    fun platformFileKeyword(): String

    /** Where the downloaded plugin file is written. */
    fun resolveTargetPath(pluginFileName: String): Path

    /** True when the file already at the target makes the download unnecessary. */
    fun shouldSkipExisting(targetPath: Path, newVersion: String): Boolean

    /** Tells the admins that the given version has been downloaded. */
    fun notifyAdmins(newVersion: String)

    fun restartSupported(): Boolean

    /** Restarts the host so the downloaded version is loaded. */
    fun restartHost()
}
