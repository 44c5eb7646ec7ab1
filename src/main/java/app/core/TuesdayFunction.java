/*
 * Zero-argument function that always yields the same Integer constant. The constructor rejects any
 * call that carries arguments, raising InvalidNumberOfArguments.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

/**
Returns the integer 3.
*/
public final class TuesdayFunction
  extends NamedFunction
{
  public final static FunctionDeclaration FACTORY = new TuesdayFunctionFactory();

  public TuesdayFunction(List arguments)
    throws NamedFunction.InvalidNumberOfArguments
  {
    super(FACTORY, arguments);
    checkArgumentCount(0,0);
  }

  @Override
  public final Object evaluate()
  {
    return 3;
  }
}
