package arc.file.matching.parser;

import app.core.CharStreamReader;
import app.core.Token2;
import app.core.TokenImages;

import java.io.IOException;

/**
 * Lexer of the import profile language: turns the characters of a CharStreamReader into tokens of
 * the kinds in TokenImages. Blanks and comments between "/*" and "*&#47;" are skipped. Keywords are
 * case-sensitive; a word that is no keyword is an identifier (kind 116). After "bytes" (kind 21) a
 * run of hex digits is a hex string (kind 117). A character that starts no token, an unterminated
 * string or comment becomes kind 118, so that the parser reports it as a syntax error.
 */
public final class TokenManager {

    private static final int STRING = 8, WHOLE = 9, DECIMAL = 10, BYTES = 21, IDENTIFIER = 116, HEX = 117, UNEXPECTED = 118;

    private CharStreamReader input;
    private int lastKind;

    public TokenManager(CharStreamReader input) {
        this.input = input;
    }

    public void reInit(CharStreamReader input) {
        this.input = input;
        this.lastKind = 0;
    }

    /**
     * Kind 0 at the end of input, however often it is asked.
     */
    public Token2 nextToken() {
        int kind;
        try {
            char c = input.readChar();
            while (true) {
                if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                    c = input.readChar();
                } else if (c == '/' && input.next('*')) {
                    if (!skipComment()) {
                        return token(UNEXPECTED);
                    }
                    c = input.readChar();
                } else {
                    break;
                }
            }
            kind = scan(c);
        } catch (IOException e) {
            kind = 0;
        }
        return token(kind);
    }

    private Token2 token(int kind) {
        Token2 t = Token2.create(kind, kind == 0 ? "" : input.getImage());
        t.beginLine = input.getBeginLine();
        t.beginColumn = input.getBeginColumn();
        lastKind = kind;
        return t;
    }

    private int scan(char c) {
        switch (c) {
            case '"': return input.readString('"') ? STRING : UNEXPECTED;
            case '{': return 62;
            case '}': return 90;
            case '(': return 70;
            case ')': return 94;
            case '=': return 37;
            case '>': return input.next('=') ? 53 : 52;
            case '<': return input.next('=') ? 72 : 71;
            default: break;
        }
        if (lastKind == BYTES && Character.digit(c, 16) != -1) {
            int d;
            while ((d = input.read()) != -1 && Character.digit(d, 16) != -1) {
            }
            input.unread(d);
            return HEX;
        }
        if (c >= '0' && c <= '9') {
            return input.readNumber() ? DECIMAL : WHOLE;
        }
        if (Character.isLetter(c) || c == '_') {
            int d;
            while ((d = input.read()) != -1 && (Character.isLetterOrDigit(d) || d == '_' || d == '-' || d == '.')) {
            }
            input.unread(d);
            String word = input.getImage();
            for (int k = 12; k < IDENTIFIER; k++) {
                if (TokenImages.images[k].equals('"' + word + '"')) {
                    return k;
                }
            }
            return IDENTIFIER;
        }
        return UNEXPECTED;
    }

    /**
     * Reads past the end of a comment whose "/*" has been read; false when the input ends first.
     */
    private boolean skipComment() {
        int d = 0, prev;
        do {
            prev = d;
            d = input.read();
        } while (d != -1 && !(prev == '*' && d == '/'));
        return d != -1;
    }
}
