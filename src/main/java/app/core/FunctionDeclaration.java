/*
 * Contract for a named function factory: getName gives the lookup key and create builds an
 * expression node from argument expressions.
 */
package app.core;

import arc.function.NamedFunction;

import java.util.List;

public interface FunctionDeclaration
{

   public abstract String getName();

   public abstract Expression create(List<Expression> args) throws NamedFunction.InvalidNumberOfArguments;

}
