package app.core;

/**
 * The empty password, for key stores that only live in memory.
 */
public final class ZCharSource implements PasswordSource {

    @Override
    public char[] getChars() {
        return new char[0];
    }
}
