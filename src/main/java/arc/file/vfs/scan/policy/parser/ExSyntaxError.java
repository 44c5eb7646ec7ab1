/*
 * Checked Throwable for a policy syntax error, whose message adds a line and column position.
 */
package arc.file.vfs.scan.policy.parser;

public class ExSyntaxError extends Throwable
{
    private static final int beginLine   = 0;
    private static final int beginColumn = 0;
    
    public ExSyntaxError()
    {
        super();
    }
    
    @Override
    public String getMessage() 
    {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("\nSyntax error in Policy:\n");
        if (beginColumn != -1 )
        {
            buffer.append("\n\n");
            buffer.append("Error at [line: ").append(beginLine).append(", column: ").append(beginColumn).append("]:\n");
        }
        return buffer.toString();
    }
}
