/*
 * Runs one timedPing on its own thread, gated by a start signal and reporting back through a done
 * flag, all under the worker's monitor. The thread calls run, which waits until start is called.
 * The owner then calls awaitResult, which blocks until run finishes and rethrows any failure.
 */
package app.core;

final class PingWorker implements Runnable
{
    private ServerSession2 connection;
    private long budget;
    private boolean remote;
    private Throwable error;
    /**
     * Set by run before done becomes true; meant to be read after awaitResult returns.
     */
    XmlElement result;
    private boolean started;
    private boolean done;

    public PingWorker(ServerSession2 conn, long duration, boolean remoteOnly)
    {
        this.connection = conn;
        this.budget = duration;
        this.remote = remoteOnly;
        this.error = null;
        this.result = null;
        this.started = false;
        this.done = false;
    }

    public final synchronized void start()
    {
        if (!this.started) {
            this.started = true;
            // A second call does nothing, because started is already true.
            notify();
        }
    }

    public final synchronized void awaitResult()
    {
        while (!this.done) {
            try {
                // Interrupts and other throwables from wait are ignored, so the loop keeps waiting
                // until done is set.
                wait();
            } catch (Throwable th) {
            }
        }
        if (this.error != null) {
            // Rethrows the worker's exception unchanged, including checked ones, without wrapping
            // it.
            throw rethrow(this.error);
        }
    }

    @Override
    public final synchronized void run() {

        try {

            while (!this.started) {
                try {
                    // wait releases the monitor, so start can enter while run is parked.
                    wait();
                } catch (Throwable wait) {
                }
            }

            // The monitor is held during the ping, so awaitResult cannot enter until the ping
            // ends.
            this.result = PingService2.timedPing(this.connection, this.budget, this.remote);

        } catch (Throwable th) {

            this.error = th;
        } finally {

            // Set in finally so that awaitResult is woken on success and on failure alike.
            this.done = true;
            notify();
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        // The generic cast is erased, so the original throwable escapes as is. The
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) e;
    }
}
