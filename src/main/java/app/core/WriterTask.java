package app.core;

/**
 * Body of the archive writer thread: runs the writer's loop until it finishes or fails.
 */
final class WriterTask implements Runnable {

    private ArchiveWriter writer;

    WriterTask(ArchiveWriter writer) {
        this.writer = writer;
    }

    @Override
    public final void run() {
        writer.run();
    }
}
