package arc.file.matching.parser;

import app.core.Token2;

/**
 * Thrown by ProfileCompiler when an import profile does not parse. ProfileCompiler turns it into
 * an ExSyntaxError, reporting the token after currentToken and the expected token sequences.
 */
public class ParseException extends Exception {

    /**
     * The last token consumed; the token after it is the one in error. Null when the exception
     * was made from a message alone.
     */
    public Token2 currentToken;

    /**
     * The sequences of token kinds that were expected at this point.
     */
    public int[][] expectedTokenSequences;

    /**
     * The display text of each token kind.
     */
    public String[] tokenImage;

    public ParseException(Token2 currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
        super("Encountered \"" + currentToken.next.image + "\" at line " + currentToken.next.beginLine + ", column "
                + currentToken.next.beginColumn);
        this.currentToken = currentToken;
        this.expectedTokenSequences = expectedTokenSequences;
        this.tokenImage = tokenImage;
    }

    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }
}
