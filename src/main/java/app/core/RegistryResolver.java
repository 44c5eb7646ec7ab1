/*
 * FunctionResolver that delegates each lookup to FunctionRegistry.call.
 */
package app.core;

import java.util.List;

final class RegistryResolver implements FunctionResolver
{

   @Override
   public final Expression resolve(String name, List<Expression> args)
   {
      return FunctionRegistry.call(name, args);
   }

}
