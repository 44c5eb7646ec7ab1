/*
 * Factory that builds AllFunction nodes under the function name "all".
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class AllFunctionFactory implements FunctionDeclaration
{

   @Override
   public final Expression create(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments
   {
      return new AllFunction(arguments);
   }

   @Override
   public final String getName()
   {
      return "all";
   }

}
