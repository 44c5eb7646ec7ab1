package arc.lock;

import java.util.concurrent.atomic.AtomicLong;

public final class Lock {
   private static final AtomicLong counter = new AtomicLong(0L);
   /**
    * Volatile, so a write from any thread is seen by all threads.
    */
   private static volatile long timeout = 30000L;
   private static volatile boolean verbose = false;
}
