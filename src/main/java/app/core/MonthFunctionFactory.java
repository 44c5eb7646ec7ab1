/*
 * Declares the name "month" and builds a new MonthFunction around each parsed argument list passed
 * to create.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class  MonthFunctionFactory implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments
  {
    return new MonthFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "month";
  }
}
