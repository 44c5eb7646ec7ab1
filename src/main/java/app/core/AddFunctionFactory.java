/*
 * Factory that builds AddFunction nodes under the function name "add".
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class AddFunctionFactory implements FunctionDeclaration
{

   @Override
   public final Expression create(List<Expression> arguments) throws NamedFunction.InvalidNumberOfArguments
   {
      return new AddFunction(arguments);
   }

   @Override
   public final String getName()
   {
      return "add";
   }

}
