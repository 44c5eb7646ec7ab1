/*
 * Binds the function name "day.thursday" to ThursdayFunction, passing the argument list straight
 * to its constructor.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class ThursdayFunctionFactory
  implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    return new ThursdayFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "day.thursday";
  }
}
