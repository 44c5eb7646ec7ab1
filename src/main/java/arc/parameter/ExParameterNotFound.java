package arc.parameter;

import arc.exception.NotFoundException;

/**
 * An exception indicating a parameter is not found.
 *
 */
public class ExParameterNotFound extends NotFoundException
{
public ExParameterNotFound(String parameterName)
  {
  // For example, name 'x' gives: The parameter 'x' not found
  super("The parameter '"+parameterName+"' not found");
  }
}
