/*
 * A Packet whose methods all do nothing: isAvailable always reports false, and finish, reportStart
 * and reportProgress return without acting.
 */
package app.core;

final class NoOpListener implements Packet {

    private Cancellable owner;

    NoOpListener(Cancellable cancellable) {
        owner = cancellable;
    }

    @Override
    public final boolean isAvailable() { return false; }

    @Override
    public final void finish() {}

    @Override
    public final void reportStart(int javadocId, long sessionId) {}

    @Override
    public final void reportProgress(long nodeId) {}
}
