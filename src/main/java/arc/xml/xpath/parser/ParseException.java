package arc.xml.xpath.parser;

import app.core.Token4;

/**
 * A syntax error found by XPathCompiler. currentToken is the last token consumed; its next is the
 * one that failed. XPathCompiler.compile builds the message from these fields.
 */
public class ParseException extends Exception {
    public Token4 currentToken;
    public int[][] expectedTokenSequences;
    public String[] tokenImage;

    public ParseException() {
    }

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Token4 currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
        this.currentToken = currentToken;
        this.expectedTokenSequences = expectedTokenSequences;
        this.tokenImage = tokenImage;
    }
}
