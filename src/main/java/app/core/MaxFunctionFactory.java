/*
 * Declares the name "max" and builds a new MaxFunction around each parsed argument list passed to
 * create.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class  MaxFunctionFactory implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments
  {
    return new MaxFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "max";
  }
}
