/*
 * All NamedLock instances are equal to one another and share hash code 0, so a hash set holds at
 * most one.
 */
package arc.lock;

public final class NamedLock {
      @Override
      public final boolean equals(Object other) {
         boolean result;
         if(other instanceof NamedLock) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }

      @Override
      public final int hashCode() {
         return 0;
      }
   }
