/*
 * Declares the name "notequals" and builds a new NotEqualsFunction around each parsed argument
 * list passed to create.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class  NotEqualsFunctionFactory implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments
  {
    return new NotEqualsFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "notequals";
  }
}
