/*
 * Declares the name "normalize-space" and builds a new NormalizeSpaceFunction around each parsed
 * argument list passed to create.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class  NormalizeSpaceFunctionFactory implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments
  {
    return new NormalizeSpaceFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "normalize-space";
  }
}
