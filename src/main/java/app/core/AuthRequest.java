package app.core;

/**
 * Names the client application in every request the client sends. ServerClient holds it as the
 * request handler.
 */
public final class AuthRequest implements ResultCallback {
    private final String app;

    public AuthRequest(String app) {
        this.app = app;
    }

    @Override
    public void onResult(StringXmlWriter request) {
        request.writeElement("app", null, this.app);
    }
}
