/*
 * Shared work queue for ForceRequest objects, served by a pool of at most eight ForceWorker
 * threads. All state is static and guarded by the ForceQueue class monitor. submit adds a request
 * and either starts a worker or wakes an idle one. Workers loop on take, which blocks while the
 * queue is empty and returns null when shutdown is requested, ending the worker.
 */
package app.core;

import java.util.LinkedList;

public class ForceQueue
{

   private static LinkedList queue = new LinkedList();
   private static int maxThreads = 8;
   private static int threadCount = 0;
   /**
    * Number of workers currently blocked in take; submit uses it to decide between starting a
    * thread and notifying.
    */
   private static int waitingCount = 0;
   private static boolean shutdownRequested = false;
   private static long submitCount = 0;

   public static synchronized void submit(ForceRequest request)
   {
      queue.add(request);
      ++submitCount;

      // A new thread starts only when no worker is idle and the cap is not reached; otherwise the
      // request waits for an existing worker.
      if ((waitingCount == 0) && (threadCount < maxThreads))
      {
         ForceWorker worker = new ForceWorker();
         Thread thread = new Thread(worker, "Async File Channel Force");
         thread.start();
         ++threadCount;
      }

      // notifyAll wakes every waiter; the ones that find the queue empty again loop back to
      // waiting.
      if (waitingCount > 0)
      {
         ForceQueue.class.notifyAll();
      }
   }

   public static synchronized void remove(ForceRequest request)
   {
      queue.remove(request);
   }

   protected static synchronized void threadExited()
   {
      --threadCount;
   }

   /**
    * A worker that returns here with a request does its work outside the lock, because the
    * synchronized method has exited.
    */
   public static synchronized ForceRequest take()
   {
      if (queue.isEmpty())
      {
         ++waitingCount;
         try
         {
            // The loop re-checks emptiness after each wake-up, since another worker may have taken
            // the request first.
            while (queue.isEmpty())
            {
               if (shutdownRequested)
               {
                  return null;
               }
               try
               {
                  ForceQueue.class.wait();
               }
               catch (Throwable tr)
               {
               }
               // When more threads exist than the cap allows, this waiter drops its own count and
               // returns null so its worker ends.
               if (threadCount > maxThreads)
               {
                  --threadCount;
                  return null;
               }
               if (shutdownRequested)
               {
                  return null;
               }
            }
         }
         finally
         {
            // Decremented in finally so the idle count stays correct on every return path out of
            // the wait loop.
            --waitingCount;
         }
      }
      // Requests are served first-in, first-out.
      return (ForceRequest) queue.removeFirst();
   }

   public static synchronized void shutdown()
   {
      // Sets the flag and wakes all waiters; each idle worker then gets null from take and stops.
      shutdownRequested = true;
      ForceQueue.class.notifyAll();
   }

}
