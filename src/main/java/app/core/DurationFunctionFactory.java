/*
 * Binds the function name "duration" to DurationFunction; create passes the argument list on, and
 * the constructor checks the argument count.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class DurationFunctionFactory
  implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    return new DurationFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "duration";
  }
}
