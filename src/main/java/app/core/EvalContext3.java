/*
 * Holds an XmlElement environment, with a per-thread slot for the current instance that getCurrent
 * reads and clear empties.
 */
package app.core;

public final class EvalContext3
{

   public static ThreadLocal current = new ThreadLocal();

   public XmlElement environment;

   public EvalContext3(XmlElement environment)
   {
      this.environment = environment;
   }

   static public EvalContext3 getCurrent()
   {
      // Returns null on a thread where nothing has been stored.
      return (EvalContext3) current.get();
   }

   static public void clear()
   {
      current.set(null);
   }

}
