package app.core;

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

    @Override
    public final void dispose() {
        this.session.disconnect(true);
    }
}
