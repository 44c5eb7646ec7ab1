/*
 * Supplies a fixed password, returning the same shared char array on every call.
 */
package app.core;

public final class FixedPassword implements PasswordSource {
    private static final char[] chars = new char[] { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };

    @Override
    public char[] getChars() {
        return chars;
    }
}
