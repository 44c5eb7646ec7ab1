/*
 * Tracks progress and cancellation across one or more overlapping streams and drives a window's
 * status bar. The first reportStart pushes a new BitStream task onto the window and resets the
 * byte counter and start time. Each reportProgress checks that task for an abort, adds its bytes
 * and reports a running speed. The matching last finish pops the task again. openCount, written,
 * started and task are shared between these calls and are changed under the object lock, while
 * isAvailable reports whether the current task has been aborted.
 */
package arc.streams;

import app.core.AtermWindow;
import app.core.Packet;
import app.core.TimeUtil;

public class InputStreamReplicator implements Packet {

    private AtermWindow src;
    private int openCount;
    private long knownLength;
    private long written;
    private long started;
    private BitStream task;
    
    public InputStreamReplicator(AtermWindow src) {
        
        this.src = src;
        this.openCount = 0;
        // -1 enables the open/close bookkeeping in reportStart and finish; any other value skips
        // it.
        this.knownLength = -1;
        this.written = 0;
        this.started = 0;
        
    }
    
    @Override
    public void reportStart(int id, long length) {
        
        if(knownLength == -1) {
            
            synchronized(this) {
                
                // the first open stream starts a new abortable task
                if(openCount++ == 0) {

                    written = 0;
                    // The start time anchors the speed computed in reportProgress, so speed covers
                    // all streams opened since the count last dropped to zero.
                    started = TimeUtil.policyTime();
                    
                    task = new BitStream();
                    
                    src.pushTask(task);
                    
                }
                
            }
            
            src.statusBar.updateProgress(id, length);
            
        }
        
    }
    
    @Override
    public void reportProgress(long bytes) {

        synchronized(this) {

            if(task != null) {

                // Polling here turns a user abort into an AbortedException thrown out of the copy
                // that is reporting progress.
                task.throwIfAborted();
                
            }

            written += bytes;

            long time = TimeUtil.policyTime();
            long elapsed = time - started;
            // Bytes per second since the first stream opened: 2,000,000 bytes after 500 ms gives
            // 4,000,000. With zero elapsed time the double division yields Infinity or NaN rather
            // than throwing.
            double speed = (double) written / ((double) elapsed / 1000.0);

            src.statusBar.updateSpeed(bytes, speed);

        }
        
    }
    
    @Override
    public void finish() {
        
        if(knownLength == -1) {
            
            synchronized(this) {
                
                // Only the last finish pops the task pushed by the first reportStart, so start and
                // finish calls must pair up one for one.
                if(--openCount == 0) {
                
                    src.popTask();
                    
                    task = null;
                    
                }
                
            }

            src.statusBar.progressBar.popState();
            
        }
        
    }
    
    @Override
    public boolean isAvailable() {
        
        return task != null ? task.isAborted() : false;
        
    }
    
}
