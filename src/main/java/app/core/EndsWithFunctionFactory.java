/*
 * Binds the function name "ends-with" to EndsWithFunction; create passes the argument list on, and
 * the constructor checks the argument count.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class EndsWithFunctionFactory
  implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    return new EndsWithFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "ends-with";
  }

}
