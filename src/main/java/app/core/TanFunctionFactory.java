/*
 * Creates TanFunction instances from parsed argument lists under the name "tan", and its
 * constructor rejects any count other than one.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class TanFunctionFactory implements FunctionDeclaration
{
  @Override
  public final Expression create(final List arguments) throws
    InvalidNumberOfArguments
  {
    return new TanFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "tan";
  }
}
