/*
 * Declares the name "min" and builds a new MinFunction around each parsed argument list passed to
 * create.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class  MinFunctionFactory implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments
  {
    return new MinFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "min";
  }
}
