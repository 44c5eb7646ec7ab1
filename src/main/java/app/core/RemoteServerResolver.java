package app.core;

import arc.mf.client.RemoteServer;

/**
 * Finds the RemoteServer behind a session, looking through a pooled session to its delegate.
 */
public final class RemoteServerResolver {

    public static RemoteServer resolve(ServerSession2 session) {
        if (session instanceof PooledClient) {
            session = ((PooledClient) session).getDelegate();
        }
        return (RemoteServer) session.serverClient;
    }
}
