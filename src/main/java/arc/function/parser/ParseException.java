package arc.function.parser;

import app.core.Token;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class ParseException extends Exception
{
    /**
     * Calling this constructor generates a new object of this type
     * with the fields "currentToken", "expectedTokenSequences", and
     * "tokenImage" set, and a message describing the parse error.
     */
    public ParseException(Token currentTokenVal,
            int[][] expectedTokenSequencesVal,
            String[] tokenImageVal
    )
    {
        super(initialise(currentTokenVal, expectedTokenSequencesVal, tokenImageVal));
        System.getProperty("line.separator", "\n");
        currentToken = currentTokenVal;
        expectedTokenSequences = expectedTokenSequencesVal;
        tokenImage = tokenImageVal;
    }

    /**
     * The following constructors leave the fields "currentToken",
     * "expectedTokenSequences", and "tokenImage" unset.
     */

    public ParseException() {
        super();
        String __containerTest__ = System.getProperty("line.separator", "\n");        
    }

    public ParseException(String message) {
        super(message);
        String __containerTest__ = System.getProperty("line.separator", "\n");        
    }

    /**
     * Builds the parse error message.
     */

    private static String initialise(Token currentToken,
                           int[][] expectedTokenSequences,
                           String[] tokenImage) {
// Falls back to "\n" when the system property is absent.
String eol = System.getProperty("line.separator", "\n");
       StringBuffer expected = new StringBuffer();
       // The longest expected sequence limits how many actual tokens are echoed. For example,
       // sequences of lengths 1 and 3 echo up to 3 tokens.
       int maxSize = 0;
       for (int i = 0; i < expectedTokenSequences.length; i++) {
          if (maxSize < expectedTokenSequences[i].length) {
             maxSize = expectedTokenSequences[i].length;
          }
          for (int j = 0; j < expectedTokenSequences[i].length; j++) {
             expected.append(tokenImage[expectedTokenSequences[i][j]]).append(' ');
          }
          // Each sequence must be non-empty, or index -1 throws. A last kind other than 0 means
          // the input may go on, so "..." is appended.
          if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
             expected.append("...");
          }
          expected.append(eol).append("    ");
       }
       String retval = "Encountered \"";
       // currentToken is the last consumed token. It and its next token must be non-null, and the
       // chain must reach maxSize tokens unless a kind-0 token ends it first.
       Token tok = currentToken.next;
       for (int i = 0; i < maxSize; i++) {
          if (i != 0) retval += " ";
          // Kind 0 prints tokenImage[0] and stops echoing further tokens.
          if (tok.kind == 0) {
             retval += tokenImage[0];
             break;
          }
          retval += (" " + tokenImage[tok.kind]);
          retval += " \"";
          retval += add_escapes(tok.image);
          retval += " \"";
          tok = tok.next;
       }
       retval += ("\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn);
       retval += ("." + eol);
       // Switches between singular and plural wording depending on the number of alternatives.
       if (expectedTokenSequences.length == 1) {
          retval += ("Was expecting:" + eol + "    ");
       } else {
          retval += ("Was expecting one of:" + eol + "    ");
       }
       retval += expected.toString();
       return retval;
    }

    /**
     * This is the last token that has been consumed successfully.  If
     * this object has been created due to a parse error, the token
     * following this token will (therefore) be the first error token.
     */
    public Token currentToken;

    /**
     * Each entry in this array is an array of integers.  Each array
     * of integers represents a sequence of tokens (by their ordinal
     * values) that is expected at this point of the parse.
     */
    public int[][] expectedTokenSequences;

    /**
     * This is a reference to the "tokenImage" array of the parser
     * within which the parse error occurred.
     */
    public String[] tokenImage;

    /**
     * Used to convert raw characters to their escaped version
     * when these raw version cannot be used as part of an ASCII
     * string literal.
     */
    private static String add_escapes(String str) {
          StringBuffer retval = new StringBuffer();
          char ch;
          for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i))
            {
               // NUL characters are dropped from the output entirely.
               case 0 :
                  break;
               case '\b' :
                  retval.append("\\b");
                  break;
               case '\t' :
                  retval.append("\\t");
                  break;
               case '\n' :
                  retval.append("\\n");
                  break;
               case '\f' :
                  retval.append("\\f");
                  break;
               case '\r' :
                  retval.append("\\r");
                  break;
               case '\"' :
                  retval.append("\\\"");
                  break;
               case '\'' :
                  retval.append("\\\'");
                  break;
               case '\\' :
                  retval.append("\\\\");
                  break;
               default :
                  if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
                     String s = "0000" + Integer.toString(ch, 16);
                     retval.append("\\u" + s.substring(s.length() - 4, s.length()));
                  } else {
                     retval.append(ch);
                  }
                  break;
            }
          }
          return retval.toString();
       }

}
