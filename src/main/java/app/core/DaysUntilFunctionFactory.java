/*
 * Binds the function name "days.until" to DaysUntilFunction; create passes the argument list on,
 * and the constructor checks the argument count.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class DaysUntilFunctionFactory
  implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    return new DaysUntilFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "days.until";
  }
}
