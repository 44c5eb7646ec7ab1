/*
 * Shares StringXmlWriter buffers across threads through a synchronized static stack. acquire pops
 * a buffer, or makes a new 32 KB writer when the stack is empty. release resets a buffer and
 * pushes it back.
 */
package app.core;

import java.util.Stack;

public final class BufferPool {
    private static Stack pool = new Stack();
    private static boolean poolEnabled = false;
    
    public static synchronized StringXmlWriter acquire() {
        if (pool.empty()) {
            poolEnabled = true;
            return new StringXmlWriter(32*1024);
        } else {
            return (StringXmlWriter) pool.pop();
        }
    }
    
    public static synchronized void release(StringXmlWriter buffer) {
        if (buffer == null) return;
        if (buffer.buffer == null) return;
        // Until some acquire has found the stack empty, released buffers are dropped rather than
        // pooled.
        if (!poolEnabled) return;
        
        try { 
            buffer.reset();
            pool.push(buffer);
        } catch (Throwable ignored) {
            // ignore, just don't pool
        }
    }
}
