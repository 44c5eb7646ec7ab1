package arc.xml.xpath.parser;

import app.core.CharStreamReader;
import app.core.Token4;

import java.io.IOException;

/**
 * Reads the tokens of an XPath for XPathCompiler; the kinds are the indexes of
 * ExpressionParser2.tokenImage. White space between tokens is skipped. A character that starts no
 * token comes back as kind 36, so that the parser reports it as a syntax error.
 */
public final class XPathTokenManager {
    private CharStreamReader input;

    public XPathTokenManager(CharStreamReader input) {
        this.input = input;
    }

    public void reInit(CharStreamReader input) {
        this.input = input;
    }

    public Token4 getNextToken() {
        int c;
        do {
            try {
                c = input.readChar();
            } catch (IOException e) {
                c = -1;
            }
        } while (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f');
        Token4 token = new Token4();
        token.beginLine = input.getBeginLine();
        token.beginColumn = input.getBeginColumn();
        if (c == -1) {
            token.image = "";
            return token;
        }
        token.kind = scan((char) c);
        token.image = input.getImage();
        return token;
    }

    /**
     * Reads the rest of the token that starts with c and returns its kind.
     */
    private int scan(char c) {
        if (c == '\'') {
            // A backslash keeps the next character in the literal, the quote included.
            for (int n = read(); n != '\''; n = read()) {
                if (n == '\\') {
                    n = read();
                }
                if (n == -1) {
                    return 36;
                }
            }
            return 11;
        }
        if (Character.isDigit(c)) {
            skipDigits();
            if (!take('.')) {
                return 12;
            }
            int n = read();
            if (n != -1 && Character.isDigit((char) n)) {
                skipDigits();
                return 13;
            }
            if (n != -1) {
                input.backup(1);
            }
            input.backup(1);
            return 12;
        }
        if (isNameStart(c)) {
            skipNameChars();
            String name = input.getImage();
            return name.equals("or") ? 27 : name.equals("and") ? 28 : name.equals("not") ? 29 : 32;
        }
        switch (c) {
            case '@':
                if (take('*')) {
                    return 34;
                }
                int n = read();
                if (n != -1 && isNameStart((char) n)) {
                    skipNameChars();
                    return 33;
                }
                if (n != -1) {
                    input.backup(1);
                }
                return 36;
            case '*':
                return 34;
            case '.':
                return take('.') ? 34 : 35;
            case '/':
                return take('/') ? 14 : 15;
            case '[':
                return 16;
            case ']':
                return 17;
            case '+':
                return 18;
            case '-':
                return 19;
            case '=':
                return 20;
            case '!':
                return take('=') ? 21 : 36;
            case '<':
                return take('=') ? 23 : 22;
            case '>':
                return take('=') ? 25 : 24;
            case '|':
                return 26;
            case '(':
                return 30;
            case ')':
                return 31;
            default:
                return 36;
        }
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':';
    }

    private void skipNameChars() {
        for (int n = read(); n != -1; n = read()) {
            if (!isNameChar((char) n)) {
                input.backup(1);
                return;
            }
        }
    }

    private void skipDigits() {
        for (int n = read(); n != -1; n = read()) {
            if (!Character.isDigit((char) n)) {
                input.backup(1);
                return;
            }
        }
    }

    /**
     * Adds the next character to the token when it is c, else leaves it unread.
     */
    private boolean take(char c) {
        int n = read();
        if (n == c) {
            return true;
        }
        if (n != -1) {
            input.backup(1);
        }
        return false;
    }

    /**
     * The next character, or -1 at the end of the input; the reader then stays at the last one.
     */
    private int read() {
        try {
            return input.advance();
        } catch (IOException e) {
            return -1;
        }
    }
}
