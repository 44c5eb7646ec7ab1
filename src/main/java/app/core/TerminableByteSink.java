/*
 * Packet like ReportingByteSink but without a ByteProgress. A progress report only checks for
 * termination, throwing ExTerminated, and forwards the byte count to the exporter's tick notice.
 * Start and finish do nothing, and isAvailable returns false.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;

public final class TerminableByteSink implements Packet {

    private ObjectRefCompiler exporter;

    public TerminableByteSink(ObjectRefCompiler exporter) {
        this.exporter = exporter;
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
        // Termination is checked before the tick, so a cancelled export stops at the next progress
        // report.
        if (exporter.isTerminated()) {
            throw new ObjectRefCompiler.ExTerminated();
        }
        ObjectRefCompiler.notifyTick(exporter, bytes);
    }    
}
