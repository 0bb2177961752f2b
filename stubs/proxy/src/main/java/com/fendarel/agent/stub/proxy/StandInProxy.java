// Part of a stand-in for the BungeeCord proxy (the host program, which is not served), used to run
// and test the plugin.
package com.fendarel.agent.stub.proxy;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * The stand-in proxy: loads the plugins of {@code <baseDir>/plugins}, takes console lines (see
 * {@link #console(String)}), simulates players and prints everything to one stream.
 */
public class StandInProxy extends ProxyServer {
    static final String VERSION = "1.21-R0.4-stand-in";
    private static final String USAGE = "Usage: player join <name> [server] | player <name> "
            + "chat <text> | run <command...> | switch <server> | quit | grant <permission>";

    private final PrintStream out;
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    /** Granted permissions by player name, kept across rejoins like a real proxy's permission config. */
    private final Map<String, Set<String>> grants = new ConcurrentHashMap<>();
    private final AtomicInteger nextPort = new AtomicInteger(50001);
    private final Set<Thread> consoleThreads = ConcurrentHashMap.newKeySet();
    private final AtomicBoolean stopping = new AtomicBoolean();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final StandInScheduler scheduler = new StandInScheduler(logger);
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            if (isLoggable(record)) {
                out.print(getFormatter().format(record));
            }
        }

        @Override
        public void flush() {
            out.flush();
        }

        @Override
        public void close() {
        }
    };
    private final List<Handler> replacedRootHandlers = new ArrayList<>();
    private final CommandSender console = new ConsoleSender();
    private final ProxyConfig config = new StandInConfig();
    private PluginManager pluginManager;
    private File pluginsFolder;

    public StandInProxy() {
        this(System.out);
    }

    public StandInProxy(PrintStream out) {
        this.out = out;
        servers.put("lobby", new StandInServerInfo(this, "lobby", 25566));
        servers.put("survival", new StandInServerInfo(this, "survival", 25567));
    }

    /** Loads and enables the plugins of {@code <baseDir>/plugins}. */
    public void start(File baseDir) {
        consoleThreads.add(Thread.currentThread());
        installLogging();
        setInstanceReplacing(this);
        pluginsFolder = new File(baseDir, "plugins");
        pluginsFolder.mkdirs();
        logger.info("Stand-in proxy " + VERSION + " starting in " + baseDir + "; servers " + servers.keySet());
        pluginManager = new PluginManager(this);
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
        logger.info("Ready. " + USAGE + " | end");
    }

    /**
     * One typed line: {@code end} stops the proxy, {@code player ...} drives a simulated player
     * and anything else is dispatched as a command of the console.
     */
    public void console(String line) {
        consoleThreads.add(Thread.currentThread());
        String input = line.trim();
        try {
            if (input.isEmpty() || stopping.get()) {
                return;
            }
            if (input.equals("end")) {
                stop();
            } else if (input.startsWith("player ")) {
                player(input.substring("player ".length()).trim());
            } else if (!pluginManager.dispatchCommand(console, input)) {
                out.println("Command not found");
            }
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, "Console line failed: " + input, ex);
        }
    }

    /** Blocks until the proxy has stopped. */
    public void awaitStopped() throws InterruptedException {
        stopped.await();
    }

    public boolean isStopped() {
        return stopped.getCount() == 0;
    }

    private void player(String command) {
        String[] parts = command.split(" +", 3);
        if (parts[0].equals("join") && parts.length >= 2) {
            join(parts[1], parts.length > 2 ? parts[2].trim() : "lobby");
            return;
        }
        if (parts.length < 2) {
            out.println(USAGE);
            return;
        }
        StandInPlayer player = players.get(parts[0].toLowerCase());
        if (player == null) {
            out.println("No such player: " + parts[0]);
            return;
        }
        String argument = parts.length > 2 ? parts[2] : "";
        switch (parts[1]) {
            case "chat" -> chat(player, argument);
            case "run" -> chat(player, "/" + argument);
            case "switch" -> {
                ServerInfo target = servers.get(argument.trim());
                if (target == null) {
                    out.println("No such server: " + argument);
                } else {
                    connect(player, target);
                }
            }
            case "quit" -> disconnect(player, null);
            case "grant" -> {
                grants.computeIfAbsent(player.getName().toLowerCase(), key -> ConcurrentHashMap.newKeySet()).add(argument.trim());
                player.setPermission(argument.trim(), true);
            }
            default -> out.println(USAGE);
        }
    }

    private void join(String name, String serverName) {
        ServerInfo target = servers.get(serverName);
        if (target == null) {
            out.println("No such server: " + serverName);
            return;
        }
        if (players.containsKey(name.toLowerCase())) {
            out.println(name + " is already online");
            return;
        }
        StandInPlayer player = new StandInPlayer(this, name, nextPort.getAndIncrement());
        grants.getOrDefault(name.toLowerCase(), Set.of()).forEach(permission -> player.setPermission(permission, true));
        // Only LoginEvent and then PostLoginEvent are fired here, whereas BungeeCord fires
        // PreLoginEvent before LoginEvent.
        pluginManager.callEvent(new LoginEvent(player.getPendingConnection(), (login, error) -> {
            if (login.isCancelled()) {
                BaseComponent reason = login.getReason();
                player.print("disconnected: " + (reason == null ? "" : reason.toLegacyText()));
                return;
            }
            players.put(name.toLowerCase(), player);
            logger.info(name + " (" + player.getUniqueId() + ") logged in from " + player.getAddress());
            pluginManager.callEvent(new PostLoginEvent(player, target,
                    (postLogin, postError) -> connect(player, postLogin.getTarget())));
        }));
    }

    void connect(StandInPlayer player, ServerInfo target) {
        StandInServerInfo.Connection from = player.server;
        if (from != null && from.getInfo() == target) {
            player.print("You are already connected to " + target.getName());
            return;
        }
        StandInServerInfo.Connection server = new StandInServerInfo.Connection(target);
        // Only ServerConnectedEvent and ServerSwitchEvent are fired, with no backend connection,
        // unlike BungeeCord, which first fires ServerConnectEvent so listeners can cancel or
        // redirect the move, and only then connects to the backend.
        pluginManager.callEvent(new ServerConnectedEvent(player, server));
        player.server = server;
        pluginManager.callEvent(new ServerSwitchEvent(player, from == null ? null : from.getInfo()));
        logger.info(player.getName() + " connected to " + target.getName());
    }

    void disconnect(StandInPlayer player, String reason) {
        if (players.remove(player.getName().toLowerCase()) == null) {
            return;
        }
        if (reason != null) {
            player.print("disconnected: " + reason);
        }
        pluginManager.callEvent(new PlayerDisconnectEvent(player));
        logger.info(player.getName() + " disconnected");
    }

    private void chat(StandInPlayer player, String message) {
        ChatEvent event = pluginManager.callEvent(new ChatEvent(player, player.getServer(), message));
        if (event.isCancelled()) {
            return;
        }
        String text = event.getMessage();
        if (text.startsWith("/") && pluginManager.dispatchCommand(player, text.substring(1))) {
            return;
        }
        // Not handled by the proxy: a real one forwards it to the player's backend server.
        out.println("[" + player.getServer().getInfo().getName() + "] " + player.getName() + ": " + text);
    }

    void print(String line) {
        out.println(line);
    }

    @Override
    public void stop() {
        stop("Proxy stopping");
    }

    /**
     * Disconnects the players, disables every plugin and ends the scheduler on a thread of its
     * own, so a plugin thread that calls stop is never joined by itself. A console or test thread
     * waits for the end.
     */
    @Override
    public void stop(String reason) {
        // Unlike BungeeCord, whose stop ends the JVM, this shutdown only releases the latch, so
        // Main does the exit itself and a test can start another proxy in the same JVM.
        if (stopping.compareAndSet(false, true)) {
            new Thread(() -> shutdown(reason), "stand-in proxy shutdown").start();
        }
        if (consoleThreads.contains(Thread.currentThread())) {
            try {
                awaitStopped();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void shutdown(String reason) {
        try {
            logger.info("Stopping the proxy: " + reason);
            for (StandInPlayer player : new ArrayList<>(players.values())) {
                disconnect(player, reason);
            }
            if (pluginManager != null) {
                for (Plugin plugin : pluginManager.getPlugins()) {
                    logger.info("Disabling plugin " + plugin.getDescription().getName());
                    try {
                        plugin.onDisable();
                    } catch (Throwable ex) {
                        logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), ex);
                    }
                    pluginManager.unregisterCommands(plugin);
                    pluginManager.unregisterListeners(plugin);
                    scheduler.cancel(plugin);
                }
            }
            scheduler.shutdown();
            logger.info("Proxy stopped.");
        } finally {
            uninstallLogging();
            stopped.countDown();
        }
    }

    /** Root logging goes to this proxy's stream while it runs, as a proxy's console shows it. */
    private void installLogging() {
        logHandler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                StringWriter text = new StringWriter();
                text.append(String.format("%tT [%s] %s%n", record.getMillis(), record.getLevel(), formatMessage(record)));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(new PrintWriter(text));
                }
                return text.toString();
            }
        });
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            replacedRootHandlers.add(handler);
            root.removeHandler(handler);
        }
        root.addHandler(logHandler);
    }

    private void uninstallLogging() {
        Logger root = Logger.getLogger("");
        root.removeHandler(logHandler);
        replacedRootHandlers.forEach(root::addHandler);
        replacedRootHandlers.clear();
    }

    /** The API allows one instance per JVM; tests may start several proxies one after another. */
    private static void setInstanceReplacing(ProxyServer proxy) {
        if (ProxyServer.getInstance() != null) {
            try {
                var field = ProxyServer.class.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        ProxyServer.setInstance(proxy);
    }

    static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not part of the stand-in proxy");
    }

    @Override public String getName() { return "BungeeCord"; }
    @Override public String getVersion() { return VERSION; }

    @Override
    public String getTranslation(String name, Object... args) {
        // Only the no_permission key is translated and the arguments are ignored, unlike
        // BungeeCord, which looks every key up in its message bundle and formats the arguments
        // into it; here any other key comes back as its own name.
        return name.equals("no_permission") ? "§cYou do not have permission to run this command." : name;
    }

    @Override public Logger getLogger() { return logger; }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return Collections.unmodifiableCollection(new ArrayList<>(players.values()));
    }

    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name.toLowerCase()); }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    @Override public Map<String, ServerInfo> getServers() { return Collections.unmodifiableMap(servers); }
    @Override public ServerInfo getServerInfo(String name) { return servers.get(name); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    /**
     * The methods below that throw UnsupportedOperationException are implemented in BungeeCord, so
     * a plugin under test that calls one fails here.
     */
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw unsupported(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unsupported(); }
    @Override public ReconnectHandler getReconnectHandler() { throw unsupported(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw unsupported(); }
    @Override public void registerChannel(String channel) { throw unsupported(); }
    @Override public void unregisterChannel(String channel) { throw unsupported(); }
    @Override public Collection<String> getChannels() { throw unsupported(); }
    /**
     * The game version is a fixed string here, rather than the range of versions BungeeCord
     * derives from the protocols it supports.
     */
    @Override public String getGameVersion() { return "1.21"; }
    @Override public int getProtocolVersion() { return StandInPlayer.PROTOCOL_VERSION; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw unsupported();
    }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw unsupported();
    }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    @Override public int getOnlineCount() { return players.size(); }
    /**
     * Broadcasting throws here, unlike BungeeCord, which sends the message to every player and to
     * the console.
     */
    @Override public void broadcast(String message) { throw unsupported(); }
    @Override public void broadcast(BaseComponent... message) { throw unsupported(); }
    @Override public void broadcast(BaseComponent message) { throw unsupported(); }
    @Override public Collection<String> getDisabledCommands() { return config.getDisabledCommands(); }
    @Override public ProxyConfig getConfig() { return config; }
    @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { throw unsupported(); }
    @Override public Title createTitle() { throw unsupported(); }
    @Override public Unsafe unsafe() { throw unsupported(); }

    /** The console: holds every permission and prints what it is sent. */
    private final class ConsoleSender implements CommandSender {
        @Override public String getName() { return "CONSOLE"; }
        @Override public void sendMessage(String message) { out.println("[to console] " + message); }

        @Override
        public void sendMessages(String... messages) {
            for (String message : messages) {
                sendMessage(message);
            }
        }

        @Override public void sendMessage(BaseComponent... message) { sendMessage(BaseComponent.toLegacyText(message)); }
        @Override public void sendMessage(BaseComponent message) { sendMessage(message.toLegacyText()); }
        @Override public Collection<String> getGroups() { return Collections.emptyList(); }
        @Override public void addGroups(String... groups) { throw unsupported(); }
        @Override public void removeGroups(String... groups) { throw unsupported(); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public void setPermission(String permission, boolean value) { throw unsupported(); }
        @Override public Collection<String> getPermissions() { return Collections.emptyList(); }
    }

    /** The proxy settings the API and the plugin read. */
    private final class StandInConfig implements ProxyConfig {
        /**
         * These values are fixed instead of read from BungeeCord's config.yml, and the settings
         * below that throw are ones BungeeCord supplies.
         */
        @Override public int getPlayerLimit() { return 100; }
        @Override public boolean isLogCommands() { return true; }
        @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
        @Override public Map<String, ServerInfo> getServers() { return StandInProxy.this.getServers(); }
        @Override public boolean isOnlineMode() { return false; }
        @Override public int getTimeout() { throw unsupported(); }
        @Override public String getUuid() { throw unsupported(); }
        @Override public Collection<ListenerInfo> getListeners() { throw unsupported(); }
        @Override public int getRemotePingCache() { throw unsupported(); }
        @Override public int getServerConnectTimeout() { throw unsupported(); }
        @Override public int getRemotePingTimeout() { throw unsupported(); }
        @Override public int getThrottle() { throw unsupported(); }
        @Override public boolean isIpForward() { throw unsupported(); }
        @Override public String getFavicon() { throw unsupported(); }
        @Override public Favicon getFaviconObject() { throw unsupported(); }
    }
}
