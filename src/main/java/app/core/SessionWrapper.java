package app.core;

import arc.mf.client.Configuration;

/**
 * The logon, logoff and dispose of a command line session.
 */
public final class SessionWrapper implements Authenticator {

    private final ServerSession2 session;

    public SessionWrapper(ServerSession2 session) {
        this.session = session;
    }

    @Override
    public final String logon(String domain, String user, String password) {
        return this.session.logon(domain, user, password);
    }

    @Override
    public final String logonWithToken(String app, String token) {
        return this.session.callServiceQuietly(app, null, token);
    }

    @Override
    public final void logout() {
        this.session.callService("system.logoff");
        this.session.sessionId = null;
    }

    /**
     * Drops the connection, keeping the session usable, and logs on again with the configuration
     * (mf.cfg, or the mf.* properties), as the command line logs on.
     */
    @Override
    public final void dispose() {
        this.session.disconnect(false);
        Configuration config = Configuration.loadDefault();
        config.writeSidFile(config.token != null ? logonWithToken(config.tokenApp, config.token)
                : logon(config.domain, config.user, config.password));
    }
}
