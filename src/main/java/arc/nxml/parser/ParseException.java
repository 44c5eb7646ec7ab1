package arc.nxml.parser;

/**
 * Checked exception with no message or cause; the no-argument constructor is the only one.
 */
public class ParseException extends Exception
{

  public ParseException() {
    // the value is looked up but not used
    System.getProperty("line.separator", "\n");
  }

}
