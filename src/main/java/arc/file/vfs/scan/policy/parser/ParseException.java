/*
 * Checked exception with no message; its constructor only reads the line separator property.
 */
package arc.file.vfs.scan.policy.parser;

public class ParseException extends Exception
{
    public ParseException()
    {
        super();
        String __containerTest__ = System.getProperty("line.separator", "\n");
    }
}
