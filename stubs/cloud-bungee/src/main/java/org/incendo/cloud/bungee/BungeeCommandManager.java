/*
 * Stand-in for Incendo's cloud-bungee, which is not served: the few members the plugin calls,
 * written from its callers. The shadow module relocates it together with cloud-core.
 */
package org.incendo.cloud.bungee;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletionException;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;

import org.incendo.cloud.CommandManager;
import org.incendo.cloud.SenderMapper;
import org.incendo.cloud.execution.ExecutionCoordinator;
import org.incendo.cloud.internal.CommandRegistrationHandler;

/**
 * Registers each cloud root literal once as a Bungee command that hands the typed input to cloud's
 * executor. A failed execution is reported to the sender in red.
 */
public class BungeeCommandManager<C> extends CommandManager<C> {
    private final Plugin owningPlugin;
    private final SenderMapper<CommandSender, C> senderMapper;
    private final Set<String> registeredRoots = new HashSet<>();

    public BungeeCommandManager(
            Plugin owningPlugin,
            ExecutionCoordinator<C> coordinator,
            SenderMapper<CommandSender, C> senderMapper
    ) {
        super(coordinator, CommandRegistrationHandler.nullCommandRegistrationHandler());
        this.owningPlugin = owningPlugin;
        this.senderMapper = senderMapper;
        commandRegistrationHandler(command -> {
            String root = command.rootComponent().name();
            if (registeredRoots.add(root)) {
                owningPlugin.getProxy().getPluginManager().registerCommand(owningPlugin, new RootCommand(root));
            }
            return true;
        });
    }

    @Override
    public boolean hasPermission(C sender, String permission) {
        return permission.isEmpty() || senderMapper.reverse(sender).hasPermission(permission);
    }

    private final class RootCommand extends Command {
        RootCommand(String name) {
            super(name);
        }

        @Override
        public void execute(CommandSender sender, String[] args) {
            String input = args.length == 0 ? getName() : getName() + " " + String.join(" ", Arrays.asList(args));
            commandExecutor().executeCommand(senderMapper.map(sender), input).whenComplete((result, error) -> {
                if (error != null) {
                    Throwable cause = error instanceof CompletionException && error.getCause() != null
                            ? error.getCause() : error;
                    sender.sendMessage(new TextComponent(ChatColor.RED + String.valueOf(cause.getMessage())));
                }
            });
        }
    }
}
