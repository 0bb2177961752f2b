// Part of a stand-in for the BungeeCord proxy (the host program, which is not served), used to run
// and test the plugin.
package com.fendarel.agent.stub.proxy;

import static com.fendarel.agent.stub.proxy.StandInProxy.unsupported;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.ServerConnectRequest;
import net.md_5.bungee.api.ServerLink;
import net.md_5.bungee.api.SkinConfiguration;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.dialog.Dialog;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.score.Scoreboard;

/**
 * A simulated player on 127.0.0.1 with an offline-mode UUID. What it is sent is printed as
 * {@code [to <name>] <legacy text>}.
 */
public class StandInPlayer implements ProxiedPlayer {
    static final int PROTOCOL_VERSION = 767;

    private final StandInProxy proxy;
    private final String name;
    private final UUID uniqueId;
    private final InetSocketAddress address;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final Login login = new Login();
    volatile StandInServerInfo.Connection server;

    StandInPlayer(StandInProxy proxy, String name, int port) {
        this.proxy = proxy;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = new InetSocketAddress("127.0.0.1", port);
    }

    void print(String text) {
        proxy.print("[to " + name + "] " + text);
    }

    @Override public String toString() { return name; }
    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return name; }
    @Override public UUID getUniqueId() { return uniqueId; }
    @Override public String getUUID() { return uniqueId.toString(); }
    @Override public InetSocketAddress getAddress() { return address; }
    @Override public SocketAddress getSocketAddress() { return address; }
    /**
     * The ping is fixed at 12 here, unlike BungeeCord, which reports the player's measured ping.
     */
    @Override public int getPing() { return 12; }
    @Override public Server getServer() { return server; }
    @Override public PendingConnection getPendingConnection() { return login; }
    @Override public boolean isConnected() { return proxy.getPlayer(uniqueId) == this; }
    @Override public void connect(ServerInfo target) { proxy.connect(this, target); }
    @Override public void disconnect(String reason) { proxy.disconnect(this, reason); }
    @Override public void disconnect(BaseComponent... reason) { proxy.disconnect(this, BaseComponent.toLegacyText(reason)); }
    @Override public void disconnect(BaseComponent reason) { proxy.disconnect(this, reason.toLegacyText()); }
    @Override public void sendMessage(String message) { print(message); }

    @Override
    public void sendMessages(String... messages) {
        for (String message : messages) {
            print(message);
        }
    }

    @Override public void sendMessage(BaseComponent... message) { print(BaseComponent.toLegacyText(message)); }
    @Override public void sendMessage(BaseComponent message) { print(message.toLegacyText()); }
    @Override public void sendMessage(ChatMessageType position, BaseComponent... message) { print(BaseComponent.toLegacyText(message)); }
    @Override public void sendMessage(ChatMessageType position, BaseComponent message) { print(message.toLegacyText()); }
    @Override public void sendMessage(UUID sender, BaseComponent... message) { print(BaseComponent.toLegacyText(message)); }
    @Override public void sendMessage(UUID sender, BaseComponent message) { print(message.toLegacyText()); }
    @Override public Collection<String> getGroups() { return List.of("default"); }
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }

    @Override
    public void setPermission(String permission, boolean value) {
        if (value) {
            permissions.add(permission);
        } else {
            permissions.remove(permission);
        }
    }

    @Override public Collection<String> getPermissions() { return Set.copyOf(permissions); }
    /**
     * From here to the end of the class each method throws UnsupportedOperationException, unlike
     * BungeeCord, which implements them for a connected player.
     */
    @Override public void addGroups(String... groups) { throw unsupported(); }
    @Override public void removeGroups(String... groups) { throw unsupported(); }
    @Override public void setDisplayName(String name) { throw unsupported(); }
    @Override public void connect(ServerInfo target, ServerConnectEvent.Reason reason) { throw unsupported(); }
    @Override public void connect(ServerInfo target, Callback<Boolean> callback) { throw unsupported(); }
    @Override public void connect(ServerInfo target, Callback<Boolean> callback, ServerConnectEvent.Reason reason) { throw unsupported(); }
    @Override public void connect(ServerConnectRequest request) { throw unsupported(); }
    @Override public void sendData(String channel, byte[] data) { throw unsupported(); }
    @Override public void chat(String message) { throw unsupported(); }
    @Override public ServerInfo getReconnectServer() { throw unsupported(); }
    @Override public void setReconnectServer(ServerInfo server) { throw unsupported(); }
    @Override public Locale getLocale() { throw unsupported(); }
    @Override public byte getViewDistance() { throw unsupported(); }
    @Override public ChatMode getChatMode() { throw unsupported(); }
    @Override public boolean hasChatColors() { throw unsupported(); }
    @Override public SkinConfiguration getSkinParts() { throw unsupported(); }
    @Override public MainHand getMainHand() { throw unsupported(); }
    @Override public void setTabHeader(BaseComponent header, BaseComponent footer) { throw unsupported(); }
    @Override public void setTabHeader(BaseComponent[] header, BaseComponent[] footer) { throw unsupported(); }
    @Override public void resetTabHeader() { throw unsupported(); }
    @Override public void sendTitle(Title title) { throw unsupported(); }
    @Override public boolean isForgeUser() { throw unsupported(); }
    @Override public Map<String, String> getModList() { throw unsupported(); }
    @Override public Scoreboard getScoreboard() { throw unsupported(); }
    @Override public CompletableFuture<byte[]> retrieveCookie(String cookie) { throw unsupported(); }
    @Override public void storeCookie(String cookie, byte[] data) { throw unsupported(); }
    @Override public void transfer(String host, int port) { throw unsupported(); }
    @Override public String getClientBrand() { throw unsupported(); }
    @Override public void clearDialog() { throw unsupported(); }
    @Override public void showDialog(Dialog dialog) { throw unsupported(); }
    @Override public void sendServerLinks(List<ServerLink> links) { throw unsupported(); }
    @Override public Unsafe unsafe() { throw unsupported(); }

    /** The player's login connection (offline mode, joined through localhost:25565). */
    public final class Login implements PendingConnection {
        /** Offline mode carries no login profile. */
        public Object getLoginProfile() {
            return null;
        }

        @Override public String getName() { return name; }
        /**
         * The protocol version is fixed here, where BungeeCord reports the version the client
         * logged in with.
         */
        @Override public int getVersion() { return PROTOCOL_VERSION; }

        @Override
        public InetSocketAddress getVirtualHost() {
            // A fixed host is returned here, unlike BungeeCord, which gives the host and port the
            // client sent in its handshake.
            return InetSocketAddress.createUnresolved("localhost", 25565);
        }

        @Override public String getUUID() { return uniqueId.toString(); }
        @Override public UUID getUniqueId() { return uniqueId; }
        @Override public boolean isOnlineMode() { return false; }
        @Override public boolean isLegacy() { return false; }
        @Override public boolean isTransferred() { return false; }
        @Override public InetSocketAddress getAddress() { return address; }
        @Override public SocketAddress getSocketAddress() { return address; }
        /**
         * This is always true here, unlike BungeeCord, where it reflects whether the login
         * connection is still open.
         */
        @Override public boolean isConnected() { return true; }
        /**
         * Each method from here to the end of the class throws, unlike BungeeCord's login
         * connection, which implements them.
         */
        @Override public ListenerInfo getListener() { throw unsupported(); }
        @Override public void setUniqueId(UUID uuid) { throw unsupported(); }
        @Override public void setOnlineMode(boolean onlineMode) { throw unsupported(); }
        @Override public CompletableFuture<byte[]> retrieveCookie(String cookie) { throw unsupported(); }
        @Override public CompletableFuture<byte[]> sendData(String channel, byte[] data) { throw unsupported(); }
        @Override public void disconnect(String reason) { throw unsupported(); }
        @Override public void disconnect(BaseComponent... reason) { throw unsupported(); }
        @Override public void disconnect(BaseComponent reason) { throw unsupported(); }
        @Override public Unsafe unsafe() { throw unsupported(); }
    }
}
