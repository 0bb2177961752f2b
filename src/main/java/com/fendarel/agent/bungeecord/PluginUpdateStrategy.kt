package com.fendarel.agent.bungeecord

import com.fendarel.agent.shared.update.UpdateStrategy
import java.io.File
import java.nio.file.Path
import net.md_5.bungee.api.ChatColor
import net.md_5.bungee.api.chat.TextComponent

/**
 * Proxy-specific update wiring: the new jar replaces the running plugin file,
 * admins are told in chat, and a restart stops the proxy.
 */
class PluginUpdateStrategy(
    private val pluginFile: File,
    private val plugin: FendaRelBungeeCord,
) : UpdateStrategy {
    override fun platformFileKeyword(): String = "BungeeCord"

    /**
     * Ignores the given name: the update always overwrites the currently loaded plugin file.
     */
    override fun resolveTargetPath(pluginFileName: String): Path = pluginFile.toPath()

    /** Never skips an existing file. */
    override fun shouldSkipExisting(targetPath: Path, newVersion: String): Boolean = false

    override fun notifyAdmins(newVersion: String) {
        val prefix = TextComponent("[FendaRel] ").apply {
            color = ChatColor.GOLD
        }
        val body = TextComponent("v$newVersion has been downloaded. Restart the proxy to apply the update.").apply {
            color = ChatColor.YELLOW
        }
        val notice = TextComponent(prefix, body)
        // Only online players with fendarel.admin see the notice; with none online, nothing is
        // sent.
        plugin.proxy.players
            .filter { it.hasPermission("fendarel.admin") }
            .forEach { it.sendMessage(notice) }
    }

    override fun restartSupported(): Boolean = true

    override fun restartHost() {
        // Stops the entire proxy for every connected player, not only this plugin.
        plugin.proxy.stop()
    }
}

/** The update strategy for this proxy: the plugin file is replaced in place. */
internal fun updateStrategyFor(pluginFile: File, plugin: FendaRelBungeeCord): UpdateStrategy =
    PluginUpdateStrategy(pluginFile, plugin)
