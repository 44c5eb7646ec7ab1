/*
 * Declares the name "member" and builds a new MemberFunction around each parsed argument list
 * passed to create.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class  MemberFunctionFactory implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments
  {
    return new MemberFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "member";
  }
}
