// Part of a stand-in for the BungeeCord proxy (the host program, which is not served), used to run
// and test the plugin.
package com.fendarel.agent.stub.proxy;

import static com.fendarel.agent.stub.proxy.StandInProxy.unsupported;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.stream.Collectors;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;

/** A named backend server on 127.0.0.1; nothing listens there, players only "move" to it. */
final class StandInServerInfo implements ServerInfo {
    private final StandInProxy proxy;
    private final String name;
    private final InetSocketAddress address;

    StandInServerInfo(StandInProxy proxy, String name, int port) {
        this.proxy = proxy;
        this.name = name;
        this.address = new InetSocketAddress("127.0.0.1", port);
    }

    @Override public String getName() { return name; }
    @Override public InetSocketAddress getAddress() { return address; }
    @Override public SocketAddress getSocketAddress() { return address; }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return proxy.getPlayers().stream()
                .filter(player -> player.getServer() != null && player.getServer().getInfo() == this)
                .collect(Collectors.toList());
    }

    /**
     * Fixed text, where BungeeCord returns the server's configured MOTD.
     */
    @Override public String getMotd() { return "Stand-in server " + name; }
    /**
     * Always unrestricted and open to every sender, where BungeeCord applies the server's
     * restricted setting and permission.
     */
    @Override public boolean isRestricted() { return false; }
    @Override public String getPermission() { return "bungeecord.server." + name; }
    @Override public boolean canAccess(CommandSender sender) { return true; }
    @Override public void sendData(String channel, byte[] data) { throw unsupported(); }
    @Override public boolean sendData(String channel, byte[] data, boolean queue) { throw unsupported(); }
    /**
     * Throws instead of pinging the backend as BungeeCord does.
     */
    @Override public void ping(Callback<ServerPing> callback) { throw unsupported(); }
    @Override public String toString() { return name; }

    /** A player's link to the backend server it is on. */
    static final class Connection implements Server {
        private final ServerInfo info;

        Connection(ServerInfo info) {
            this.info = info;
        }

        @Override public ServerInfo getInfo() { return info; }
        @Override public InetSocketAddress getAddress() { return info.getAddress(); }
        @Override public SocketAddress getSocketAddress() { return info.getSocketAddress(); }
        /**
         * Always true, where BungeeCord reports the live connection state.
         */
        @Override public boolean isConnected() { return true; }
        @Override public void sendData(String channel, byte[] data) { throw unsupported(); }
        @Override public void disconnect(String reason) { throw unsupported(); }
        @Override public void disconnect(BaseComponent... reason) { throw unsupported(); }
        @Override public void disconnect(BaseComponent reason) { throw unsupported(); }
        @Override public Unsafe unsafe() { throw unsupported(); }
    }
}
