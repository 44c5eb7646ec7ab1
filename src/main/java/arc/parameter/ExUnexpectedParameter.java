package arc.parameter;

/**
 * An exception indicating a parameter is not expected.
 *
 */
public class ExUnexpectedParameter extends Throwable
{
/**
 * Extends Throwable directly, not Exception, so a catch of Exception does not catch it.
 */
public ExUnexpectedParameter(String name)
  {
  super("Parameter not expected: "+name);
  }
}
