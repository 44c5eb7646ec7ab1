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
            case '\'': return input.readString('\'') ? 11 : 39;
            case '"': return input.readString('"') ? 12 : 39;
            case '(': return 16;
            case ')': return 17;
            case ',': return 18;
            case '+': return 19;
            case '-': return 20;
            case '/': return 21;
            case '*': return 22;
            case '!': return input.next('=') ? 23 : 24;
            case '=': return 25;
            case '>': return input.next('=') ? 26 : 27;
            case '<': return input.next('=') ? 28 : 29;
            case '&': return input.next('&') ? 33 : 39;
            case '|': return input.next('|') ? 35 : 39;
            case '.': return 36;
            case ';': return 37;
            default: break;
        }
        if (c >= '0' && c <= '9') {
            return input.readNumber() ? 14 : 13;
        }
        if (Character.isLetter(c) || c == '_') {
            int d;
            while ((d = input.read()) != -1 && (Character.isLetterOrDigit(d) || d == '_' || d == '.' || d == '-')) {
            }
            input.unread(d);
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
}
