/*
 * Factory that builds AndFunction nodes under the function name "and".
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class AndFunctionFactory implements FunctionDeclaration
{

   @Override
   public final Expression create(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments
   {
      return new AndFunction(arguments);
   }

   @Override
   public final String getName()
   {
      return "and";
   }

}
