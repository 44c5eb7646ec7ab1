/*
 * Declares the name "mod" and builds a new ModFunction around each parsed argument list passed to
 * create.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class  ModFunctionFactory implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments
  {
    return new ModFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "mod";
  }
}
