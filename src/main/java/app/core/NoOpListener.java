package app.core;

/**
 * A Packet that never reports itself active and ignores every reset and update call.
 */
final class NoOpListener implements Packet {

    private Cancellable owner;

    NoOpListener(Cancellable cancellable) {
        owner = cancellable;
    }

    @Override
    public final boolean isActive() { return false; }

    @Override
    public final void reset() {}

    @Override
    public final void update(int javadocId, long sessionId) {}

    @Override
    public final void update(long nodeId) {}
}
