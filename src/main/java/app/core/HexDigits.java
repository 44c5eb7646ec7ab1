/*
 * Abstract class whose static block only turns a sixteen-character digit string into a char array.
 */
package app.core;

public abstract class HexDigits {
    static {
        "0123456789abcdef".toCharArray();
    }
}
