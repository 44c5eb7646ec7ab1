package arc.lock;

import java.util.concurrent.atomic.AtomicLong;

public final class MROWLock {
   /**
    * Static, so one counter starting at zero serves the whole class.
    */
   private static final AtomicLong counter = new AtomicLong();
}
