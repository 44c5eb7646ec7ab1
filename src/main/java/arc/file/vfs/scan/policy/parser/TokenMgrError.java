package arc.file.vfs.scan.policy.parser;

/**
 * Unchecked: callers need not declare it, and catch (Exception) does not catch it.
 */
public class TokenMgrError extends Error
{
    /**
     * Default constructor gets an empty message.
     */
    public TokenMgrError()
    {
        super();
    }

    /**
     * Gets the message of this <code>Error</code>.
     * @return The message of this <code>Error</code>.
     */
    @Override
    public String getMessage()
    {
        return super.getMessage();
    }
}
