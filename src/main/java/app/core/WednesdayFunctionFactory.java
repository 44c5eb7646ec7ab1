/*
 * Binds the function name "day.wednesday" to WednesdayFunction, whose constructor rejects any
 * arguments passed through create.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class WednesdayFunctionFactory
  implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    return new WednesdayFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "day.wednesday";
  }
}
