package app.core;

/**
 * Reports the multi-factor steps of a console logon on standard error.
 */
public final class ConnectOptions implements TransferListener {

    @Override
    public final void onStatus(String status, String name, long graceSeconds) {
        System.err.println(status + (name == null ? "" : ": " + name) + (graceSeconds > 0 ? " (" + graceSeconds + " s)" : ""));
    }

    @Override
    public final void onProgress(long remaining, long total) {
    }

    @Override
    public final void onComplete() {
    }
}
