/*
 * Splits characters from a Reader into tokens. nextToken returns a token that may be double-quoted
 * and backslash-escaped and that ends at one of the given separators; readUntil returns raw text
 * up to a separator. Both skip leading spaces through skipSpaces, which peeks with mark/reset, and
 * both advance the public position counter for each character they consume.
 */
package arc.utils;

import app.core.Token3;

import java.io.LineNumberReader;
import java.io.Reader;

public final class Parser {
  private LineNumberReader reader;

  /**
   * Last character read, shared by skipSpaces and the read loops; -1 means end of input.
   */
  private int current;


  private int quoteChar;
  /**
   * Count of characters consumed so far, not counting a separator that readUntil pushes back.
   */
  public int position;

  public Parser(final Reader r) {
    reader = new LineNumberReader(r);
    position = 0;
    quoteChar = '\"';
  }

  /**
   * Reads the current 'token' terminated by one of the 'separators'
   *
   * @return null on EOF
   */
  public final Token3 nextToken(final char[] separators) {
    // Example with separator ' ': input '"a b" c' yields 'a b' marked quoted, then 'c'. Outside
    // quotes a separator ends the token and is consumed; inside quotes it is kept. An I/O error
    // returns null, while quote errors propagate.
    try {
      if (skipSpaces() == ( -1)) return null;
      boolean isWord = true;
      boolean seenQuotedChars = false;
      boolean escaping = false;
      final StringBuffer result = new StringBuffer(256);
      try {
        for (; ; ) {
          current = reader.read();
          if (current == ( -1)) {
            if (escaping) result.append('\\');
            if (seenQuotedChars)
              throw new ExMissingClosingQuote();
            break;
          }
          ++position;
          // The first character only opens a quote, starts an escape or starts the text; it is
          // never tested as a separator.
          if (isWord) {
            if (current == quoteChar) seenQuotedChars = true;
            else if (current == '\\')
              escaping = true;
            else
              result.append( ( char ) current);
            isWord = false;
            continue;
          }
          // not first in a token
          if (current == '\\') {
            if (escaping) {
              result.append('\\');
              escaping = false;
            }
            else
              escaping = true;
            continue;
          }
          // An escaped quote falls through and is appended as a literal quote. An unescaped one
          // ends a quoted token, or fails when the token did not open with a quote.
          if (current == quoteChar) {
            if (!escaping) {
              if (!seenQuotedChars)
                throw new ExMissingLeadingQuote(result.toString()
                    + ( char ) quoteChar);
              break;
            }
          }
          else if (escaping)
            result.append('\\'); // was mistakenly escaped - reinstate
          // found a separator
          if (!seenQuotedChars && contains( ( char ) current, separators))
            break;
          result.append( ( char ) current);
          escaping = false;
        }
      }
      catch (final ExMissingLeadingQuote pre) {
        throw pre;
      }
      catch (final ExMissingClosingQuote pre) {
        throw pre;
      }
      catch (final Exception ex) {
        return null;
      }
      return new Token3(result.toString(), seenQuotedChars);
    }
    catch (final Throwable t) {
      throw rethrow(t);
    }
  }

  public final String readUntil(final char[] separators) {
    if (skipSpaces() == ( -1)) return null;
    final StringBuilder result = new StringBuilder(256);
    try {
      for (; ; ) {
        // mark(1) before each read lets a separator be pushed back, so the next call starts on it.
        reader.mark(1);
        current = reader.read();
        if (current == ( -1)) break;
        if (contains( ( char ) current, separators)) {
          reader.reset();
          break;
        }
        result.append( ( char ) current);
        ++position;
      }
    }
    catch (final Exception ex) {
    }
    // Empty text, as when a separator comes right after the spaces, gives null.
    if (result.length() == 0) return null;
    return result.toString();
  }

  /////////////////////////////////////////////////////////////////////////////
  // helper methods
  /////////////////////////////////////////////////////////////////////////////

  private int skipSpaces() {
    try {
      for (; ; ) {
        reader.mark(1);
        current = reader.read();
        if (current == ( -1)) break;
        if (current != ' ') {
          reader.reset();
          break;
        }
        ++position;
      }
      return current;
    }
    catch (final Throwable t) {
      throw rethrow(t);
    }
  }

  private static boolean contains(
    final char c,
    final char[] buf
  ) {
    final int n = buf.length;
    for (int i = 0; i < n; ++i)
      if (buf[i] == c) return true;
    return false;
  }

  // Throws a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public static class ExMissingClosingQuote extends RuntimeException {
    public ExMissingClosingQuote() {
      super("missing closing quote");
    }
  }

  public static class ExMissingLeadingQuote extends RuntimeException {
    public ExMissingLeadingQuote(final String token) {
      super("missing leading quote: " + token);
    }
  }
}
