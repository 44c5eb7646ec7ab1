package app.core;

/**
 * A CharSequence that can be appended to and cut short.
 */
public interface CharAppendable extends CharSequence {

    void append(CharSequence s);

    void setLength(int length);
}
