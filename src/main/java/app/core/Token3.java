package app.core;

/**
 * One token read by arc.utils.Parser: its text, and whether it was written in quotes.
 */
public final class Token3 {
    public String text;
    public boolean quoted;

    public Token3(String text, boolean quoted) {
        this.text = text;
        this.quoted = quoted;
    }
}
