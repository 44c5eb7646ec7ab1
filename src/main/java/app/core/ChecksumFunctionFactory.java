/*
 * Binds the function name "checksum" to ChecksumFunction; create passes the argument list on, and
 * the constructor checks the argument count.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

final class ChecksumFunctionFactory
  implements FunctionDeclaration
{
  @Override
  public final Expression create(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    return new ChecksumFunction(arguments);
  }

  @Override
  public final String getName()
  {
    return "checksum";
  }
}
