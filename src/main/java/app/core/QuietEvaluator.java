/*
 * Adapts expression evaluation to the Transformer2 interface. The value passed to transform is
 * cast to an Expression and evaluated, and any failure during evaluation becomes null.
 */
package app.core;

import arc.function.NamedFunction;

public final class QuietEvaluator implements Transformer2
{

   /**
    * The function argument is ignored; the instance keeps no state.
    */
   public QuietEvaluator(NamedFunction function)
   {
   }

   private static Object evaluateQuietly(Expression f)
   {
      try
      {
         return f.evaluate();
      }
      catch (Throwable tr)
      {
         // Any Throwable, Errors included, is swallowed, so callers cannot tell a failed
         // evaluation from an expression that returned null.
         return null;
      }
   }

   @Override
   public final Object transform(Object value)
   {
      // The cast sits outside the guarded call, so a non-Expression value throws
      // ClassCastException instead of returning null.
      return evaluateQuietly((Expression) value);
   }

}
