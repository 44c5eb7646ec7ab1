/*
 * Declares the name "multiply" and builds a new MultiplyFunction around each parsed argument list
 * passed to create.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class  MultiplyFunctionFactory implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments
  {
    return new MultiplyFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "multiply";
  }
}
