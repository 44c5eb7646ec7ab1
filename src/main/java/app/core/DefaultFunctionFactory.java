/*
 * Binds the function name "default" to DefaultFunction; create passes the argument list on, and
 * the constructor checks the argument count.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class DefaultFunctionFactory
  implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    return new DefaultFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "default";
  }
}
