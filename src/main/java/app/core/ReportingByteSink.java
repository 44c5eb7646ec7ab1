/*
 * Packet that turns each progress report into a cancellation check followed by progress updates.
 * It throws ExTerminated once the exporter is terminated. Otherwise it passes the byte count to
 * the optional reporter and to the exporter's tick notice. Start and finish events are ignored,
 * and isAvailable always returns false.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;

public final class ReportingByteSink implements Packet {

    private ObjectRefCompiler exporter;
    private ByteProgress reporter;

    public ReportingByteSink(ObjectRefCompiler exporter, ByteProgress reporter) {
        this.exporter = exporter;
        this.reporter = reporter;
    }

    /* (non-Javadoc)
     * @see app.core.Packet#isFinished()
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    /* (non-Javadoc)
     * @see app.core.Packet#onEvent(int, long)
     */
    @Override
    public void reportStart(int arg0, long arg1) {
    }

    /* (non-Javadoc)
     * @see app.core.Packet#onDone()
     */
    @Override
    public void finish() {
    }

    /* (non-Javadoc)
     * @see app.core.Packet#onBytes(long)
     */
    @Override
    public void reportProgress(long bytes) throws ObjectRefCompiler.ExTerminated {
        // Checked first, so no bytes are reported once termination is seen.
        if (exporter.isTerminated()) {
            throw new ObjectRefCompiler.ExTerminated();
        }
        if (reporter != null) {
            // The first argument is always 0L; only the byte count varies.
            reporter.update(0L, bytes);
        }
        ObjectRefCompiler.notifyTick(exporter, bytes);
    }    
}
