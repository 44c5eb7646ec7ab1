package app.core;

import arc.mail.imap.server.parsing.DataFormats;

import java.io.IOException;

/**
 * Lexer of the export profile language: turns the characters of a DataFormats stream into tokens
 * of the kinds in ParserConstants. Whitespace and comments are skipped. A keyword is a word whose
 * quoted image is in tokenImages; any other word is an identifier. A character that starts no
 * token, or an unterminated string or comment, becomes kind 85 so that the parser reports it.
 */
public final class TokenManager implements ParserConstants {

    private DataFormats input;

    public TokenManager(DataFormats input) {
        this.input = input;
    }

    public void setInput(DataFormats input) {
        this.input = input;
    }

    /**
     * Kind 0 at the end of input, however often it is asked.
     */
    public Token getNextToken() {
        int kind;
        do {
            int c;
            try {
                c = input.readMarkedChar();
            } catch (IOException e) {
                return token(0, "");
            }
            kind = Character.isWhitespace(c) ? 1 : scan((char) c);
        } while (kind == 1 || kind == 7);
        return token(kind, input.getImage());
    }

    private Token token(int kind, String image) {
        Token t = Token.create(kind, image);
        t.beginLine = kind == 0 ? input.getEndLine() : input.getBeginLine();
        t.beginColumn = kind == 0 ? input.getEndColumn() : input.getBeginColumn();
        return t;
    }

    private int scan(char c) {
        switch (c) {
            case '"': return scanString();
            case '{': return 39;
            case '(': return 41;
            case '}': return 57;
            case ')': return 61;
            case '=': return 76;
            case '>': return next('=') ? 77 : 78;
            case '<': return next('=') ? 79 : 80;
            case '/': return next('*') ? skipComment() : 85;
            default: break;
        }
        if (c == '0' && (next('x') || next('X'))) {
            int n = 0;
            for (int d; (d = read()) != -1 && Character.digit(d, 16) >= 0; n++) {
            }
            unread();
            return n > 0 ? 84 : 85;
        }
        if (isDigit(c)) {
            skipDigits();
            // A decimal point counts only when a digit follows it.
            if (next('.')) {
                if (isDigit(read())) {
                    skipDigits();
                    return 10;
                }
                unread();
                unread();
            }
            return 9;
        }
        if (Character.isLetter(c) || c == '_') {
            int d;
            while ((d = read()) != -1 && (Character.isLetterOrDigit(d) || d == '_' || d == '-' || d == '.')) {
            }
            unread();
            String image = "\"" + input.getImage() + "\"";
            for (int kind = 12; kind < 83; kind++) {
                if (tokenImages[kind].equals(image)) {
                    return kind;
                }
            }
            return 83;
        }
        return 85;
    }

    /**
     * A backslash escapes the next character; StringJoiner.unescapeString decodes the escapes.
     */
    private int scanString() {
        for (int d; (d = read()) != -1; ) {
            if (d == '"') {
                return 8;
            }
            if (d == '\\' && read() == -1) {
                break;
            }
        }
        return 85;
    }

    /**
     * Reads up to the end of a comment and returns kind 7, which is skipped.
     */
    private int skipComment() {
        for (int d = read(); d != -1; ) {
            int e = read();
            if (d == '*' && e == '/') {
                return 7;
            }
            d = e;
        }
        return 85;
    }

    private void skipDigits() {
        while (isDigit(read())) {
        }
        unread();
    }

    private boolean next(char expected) {
        if (read() == expected) {
            return true;
        }
        unread();
        return false;
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    // set when the last read found the end of input, so that there is nothing to give back
    private boolean atEnd;

    /**
     * The next character of the current token, or -1 at the end of input.
     */
    private int read() {
        try {
            atEnd = false;
            return input.readNextChar();
        } catch (IOException e) {
            atEnd = true;
            return -1;
        }
    }

    /**
     * Gives back the character last read; at the end of input there is none to give back.
     */
    private void unread() {
        if (!atEnd) {
            input.backup(1);
        }
        atEnd = false;
    }
}
