/*
 * Creates TitleCaseFunction instances from parsed argument lists under the name "titlecase", and
 * its constructor rejects counts other than one.
 */
package app.core;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class TitleCaseFunctionFactory implements FunctionDeclaration
{
  @Override
  public final Expression create(final List arguments) throws
    InvalidNumberOfArguments
  {
    return new TitleCaseFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "titlecase";
  }
}
