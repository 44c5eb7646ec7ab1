/*
 * Declares the name "matches" and builds a new MatchesFunction around each parsed argument list
 * passed to create.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class  MatchesFunctionFactory implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments
  {
    return new MatchesFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "matches";
  }
}
