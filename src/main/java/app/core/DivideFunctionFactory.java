/*
 * Binds the function name "divide" to DivideFunction through its list constructor, which checks
 * the argument count.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class DivideFunctionFactory
  implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    return new DivideFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "divide";
  }
}
