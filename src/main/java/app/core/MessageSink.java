package app.core;

/**
 * Callback that receives a text message.
 */
public interface MessageSink
{
    /**
     * Called once per message; the argument is the message text.
     */
    public void accept(final String message);
}
