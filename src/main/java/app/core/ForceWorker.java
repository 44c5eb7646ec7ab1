/*
 * Worker loop that takes ForceRequest objects from ForceQueue and executes them one at a time
 * until take returns null.
 */
package app.core;

public final class ForceWorker implements Runnable
{
   protected ForceWorker()
   {
   }

   @Override
   public final void run()
   {
      try
      {
         ForceRequest request = ForceQueue.take();
         while (request != null)
         {
            request.execute();
            request = ForceQueue.take();
         }
      }
      catch (Throwable tr)
      {
         // Called when a request or take throws, which frees a slot under ForceQueue's thread cap
         // so submit can start a replacement.
         ForceQueue.threadExited();
      }
   }
}
