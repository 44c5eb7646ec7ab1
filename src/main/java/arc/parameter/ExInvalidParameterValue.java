package arc.parameter;

/**
 * An exception indicating a parameter is invalid.
 *
 */
public class ExInvalidParameterValue extends Throwable
{
/**
 * Extends Throwable directly, not Exception, so a catch of Exception does not catch it.
 */
public ExInvalidParameterValue(String name,String foundValue,String expectedValues)
  {
  super("The parameter '"+name+"' is invalid. Found '"+foundValue+"', expected: "+expectedValues);
  }
}
