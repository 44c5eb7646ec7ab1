/*
 * Lookup contract that turns a function name and its argument expressions into an expression node.
 */
package app.core;

import java.util.List;

public interface FunctionResolver
{

   public abstract Expression resolve(String name, List<Expression> args);

}
