/*
 * Factory that builds AbsFunction nodes under the function name "abs".
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class AbsFunctionFactory implements FunctionDeclaration
{

   @Override
   public final Expression create(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments
   {
      return new AbsFunction(arguments);
   }

   @Override
   public final String getName()
   {
      return "abs";
   }

}
