/*
 * Binds the function name "distinct" to DistinctFunction; create passes the argument list on, and
 * the constructor checks the argument count.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class DistinctFunctionFactory
  implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    return new DistinctFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "distinct";
  }
}
