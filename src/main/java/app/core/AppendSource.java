package app.core;

/**
 * Text that appends itself to a buffer, through the buffer's append methods.
 */
public interface AppendSource {

    void appendTo(CharBuffer buffer);
}
