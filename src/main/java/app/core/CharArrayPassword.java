/*
 * Holds a password as the given char array and returns that same array, not a copy.
 */
package app.core;

public final class CharArrayPassword implements PasswordSource {
    private char[] chars = null;

    public CharArrayPassword(char[] chars) {
        this.chars = chars;
    }

    @Override
    public final char[] getChars() {
        return chars;
    }
}
