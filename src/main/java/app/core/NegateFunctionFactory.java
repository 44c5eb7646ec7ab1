/*
 * Declares the name "negate" and builds a new NegateFunction around each parsed argument list
 * passed to create.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class  NegateFunctionFactory implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments
  {
    return new NegateFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "negate";
  }
}
