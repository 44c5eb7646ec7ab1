/*
 * Binds the function name "day.tuesday" to TuesdayFunction, whose constructor rejects any
 * arguments passed through create.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class TuesdayFunctionFactory
  implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    return new TuesdayFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "day.tuesday";
  }
}
