/*
 * Per-thread variable scope: each thread may have one current VariableScope holding a
 * name-to-value map. setCurrent installs a scope and returns the previous one, and get can demand
 * that a name exists.
 */
package app.core;

import arc.function.parser.ExVariableNotFound;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class VariableScope
{

   private static ThreadLocal current = new ThreadLocal();

   /**
    * Public and directly mutable, so code can change variables without going through set.
    */
   public Map variables = new HashMap();

   /**
    * The return value lets a caller restore the earlier scope afterwards; passing null removes the
    * thread's entry instead of storing null.
    */
   static public VariableScope setCurrent(VariableScope newScope)
   {
      VariableScope existingScope = (VariableScope) current.get();
      if (newScope == null)
      {
         current.remove();
      }
      else
      {
         current.set(newScope);
      }
      return existingScope;
   }

   static public VariableScope getCurrent()
   {
      return (VariableScope) current.get();
   }

   public final Object get(String name, boolean required)
   {
      Object value = variables.get(name);
      if ((value == null) && required)
      {
         // The containsKey check separates a name stored with a null value, which returns null,
         // from an absent name, which throws ExVariableNotFound.
         if (!variables.containsKey(name))
         {
            throw new ExVariableNotFound(name);
         }
      }
      return value;
   }

   public final void set(String key, Object value)
   {
      variables.put(key, value);
   }

   @Override
   public final String toString()
   {
      StringBuilder b = new StringBuilder();
      b.append("[");

      // Entries are printed in HashMap iteration order, which is not insertion order.
      if (Utils.isNotEmptyMap(variables))
      {
         for (Map.Entry entry : (Set<Map.Entry>) variables.entrySet())
         {
            b.append(entry.getKey() + "=" + String.valueOf(entry.getValue()));
            b.append(",");
         }

         // Removes the trailing comma left by the loop, e.g. entries a=1 and b=2 give "[a=1,b=2]";
         // an empty map gives "[]".
         b.delete(b.length() - 1, b.length());
      }

      b.append("]");
      return b.toString();
   }

}
