/*
 * Cancellation flag for a running copy: execute() sets aborted, and throwIfAborted() lets progress
 * callbacks poll the flag and stop the work by throwing AbortedException.
 */
package arc.streams;

import app.core.Action;
import arc.exception.AbortedException;

public class BitStream implements Action {

    private boolean aborted;
    
    BitStream() { }
    
    public synchronized void throwIfAborted() {
        
        if(aborted) {
            
            throw new AbortedException();
            
        }
        
    }
    
    public synchronized boolean isAborted() {
        
        return aborted;
        
    }

    @Override
    public void execute() {
        
        aborted = true;
        
    }

}
