package app.core;

import arc.mf.client.RemoteServer;

import java.util.ArrayList;
import java.util.List;

// Keeps one RemoteServer per host, port and transport options, and hands out the
// existing one when the same endpoint is asked for again. Access is synchronized.

public final class ServerRegistry {
    private static List servers = null;

    /**
     * Synchronized, so two callers asking for the same endpoint at once get one shared instance.
     * Host names compare case-sensitively.
     */
    public synchronized static RemoteServer getServer(String host, int port, boolean isIPv6, boolean useTLS) {
        if (servers == null) {
            servers = new ArrayList();
        }

        for (RemoteServer server : (List<RemoteServer>) servers) {
            if (!server.host.equals(host)) continue;
            if (server.config.port != port) continue;
            if (server.config.preferIpv6 != isIPv6) continue;
            if (server.config.encrypted != useTLS) continue;

            return server;
        }

        // Configured before it is added, so later callers never receive an unconfigured server.
        RemoteServer newServer = new RemoteServer(host, port, isIPv6, useTLS);
        newServer.configure(true, null);
        newServer.disableMinIoSize();
        servers.add(newServer);

        return newServer;
    }
}
