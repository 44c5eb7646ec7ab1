package arc.function.parser;

import app.core.CharStreamReader;
import app.core.Token;

import java.io.IOException;

/**
 * Lexer of the function language: turns the characters of a CharStreamReader into tokens of the
 * kinds in ParserConstants. Whitespace is skipped; a character that starts no token, or an
 * unterminated string, becomes kind 39 so that the parser reports it as a syntax error.
 */
public final class TokenManager {

    private CharStreamReader input;

    public TokenManager(CharStreamReader input) {
        this.input = input;
    }

    public void reInit(CharStreamReader input) {
        this.input = input;
    }

    /**
     * Kind 0 at the end of input, however often it is asked.
     */
    public Token getNextToken() {
        char c;
        try {
            c = input.readChar();
            while (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                c = input.readChar();
            }
        } catch (IOException e) {
            return token(0, "");
        }
        return token(scan(c), input.getImage());
    }

    private Token token(int kind, String image) {
        Token t = Token.create(kind, image);
        t.beginLine = input.getBeginLine();
        t.beginColumn = input.getBeginColumn();
        return t;
    }

    private int scan(char c) {
        switch (c) {
            case '\'': return scanString('\'', 11);
            case '"': return scanString('"', 12);
            case '(': return 16;
            case ')': return 17;
            case ',': return 18;
            case '+': return 19;
            case '-': return 20;
            case '/': return 21;
            case '*': return 22;
            case '!': return next('=') ? 23 : 24;
            case '=': return 25;
            case '>': return next('=') ? 26 : 27;
            case '<': return next('=') ? 28 : 29;
            case '&': return next('&') ? 33 : 39;
            case '|': return next('|') ? 35 : 39;
            case '.': return 36;
            case ';': return 37;
            default: break;
        }
        if (isDigit(c)) {
            skipDigits();
            // A decimal point counts only when a digit follows it.
            if (next('.')) {
                int d = read();
                if (isDigit(d)) {
                    skipDigits();
                    return 14;
                }
                unread(d);
                input.backup(1);
            }
            return 13;
        }
        if (Character.isLetter(c) || c == '_') {
            int d;
            while ((d = read()) != -1 && (Character.isLetterOrDigit(d) || d == '_' || d == '.' || d == '-')) {
            }
            unread(d);
            switch (input.getImage()) {
                case "not": return 24;
                case "true": return 30;
                case "false": return 31;
                case "and": return 32;
                case "or": return 34;
                default: return 38;
            }
        }
        return 39;
    }

    /**
     * A backslash escapes the next character; StringJoiner.unescapeString decodes the escapes.
     */
    private int scanString(char quote, int kind) {
        int d;
        while ((d = read()) != -1) {
            if (d == quote) {
                return kind;
            }
            if (d == '\\' && read() == -1) {
                break;
            }
        }
        return 39;
    }

    private void skipDigits() {
        int d;
        while (isDigit(d = read())) {
        }
        unread(d);
    }

    private boolean next(char expected) {
        int d = read();
        if (d == expected) {
            return true;
        }
        unread(d);
        return false;
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    /**
     * The next character of the current token, or -1 at the end of input.
     */
    private int read() {
        try {
            return input.advance();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Gives back the character last read; at the end of input there is none to give back.
     */
    private void unread(int c) {
        if (c != -1) {
            input.backup(1);
        }
    }
}
