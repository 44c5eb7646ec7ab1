/*
 * Reads CRLF- or LF-terminated lines from a stream into the line buffer and splits the current
 * line into tokens. nextLine fills line and resets position. Each tokenize call then skips spaces
 * from position and copies one token into token, so successive readFirstToken and readSecondToken
 * calls walk along the same line.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class HttpLineReader extends EncryptionUtils {
  public InputStream   input;
  StringBuffer         line;
  /**
   * When false, line already holds characters the caller read ahead, and nextLine appends to them
   * instead of clearing.
   */
  boolean              lineReady;
  private int             position;
  StringBuffer         token;
  
  public HttpLineReader(InputStream dataIn) {
    this(dataIn, false);
  }

  private HttpLineReader(InputStream dataIn, boolean buffered) {
    BufferedInputStream bufferedInput;

    bufferedInput = new BufferedInputStream(dataIn, 1024 / 2); 
    this.input    = new StreamWrapper(bufferedInput);
    this.line     = new StringBuffer();
    this.lineReady= true;
    this.position = 0;
    this.token    = new StringBuffer();
  }

  public final boolean nextLine() throws IOException {
    // Reset the buffer if we have already read it
    if (this.lineReady) this.line.setLength(0);
    else                this.lineReady = true;

    this.position = 0;

    return readLineInto(this.input, this.line, false);
  }

  /**
   * Appends bytes as chars until a line end and reports whether the line has content. A blank line
   * gives false, and so does an end of stream unless force is set. A CR followed by anything but
   * LF is dropped together with that next byte.
   */
  public static boolean readLineInto(InputStream in, StringBuffer line, boolean force) throws IOException {
    boolean keepGoing;
    int     c;
    
    keepGoing = true;  
    while (keepGoing) {
      c = in.read();
      switch (c) {
        case 13:
          // \r\n
          c = in.read();
          if (c == 10) keepGoing = false;
          break;
        case 10:
          keepGoing = false;
          break;
        case -1:
          if (force) throw new EOFException();
          return false;
        default:
          line.append((char)c);
      }
    }

    if (line.length() == 0) return false;

    return true;
  }
  
  public final String readFirstToken() {
    tokenize(HttpLineReader.TOKENIZE_SPACE_1);
    if (this.token.length() == 0) return null;
    return this.token.toString();
  }

  /**
   * Reads to the end of the line and keeps inner spaces: once "HTTP/1.1" and "200" are taken from
   * "HTTP/1.1 200 OK", it returns "OK".
   */
  public final String readSecondToken() {
    tokenize(HttpLineReader.TOKENIZE_NEWLINE);
    if (this.token.length() == 0) return null;
    return this.token.toString();
  }

  static final int TOKENIZE_SPACE_1    = 1;
  static final int TOKENIZE_COLON      = 2;
  private static final int TOKENIZE_NEWLINE    = 3;

  /**
   * SPACE_1 stops at a space, COLON keeps the colon and stops after it, and every mode stops at CR
   * or at the end of the line. When nothing is left, the token is empty.
   */
  void tokenize(int search) {
    boolean keepGoing;
    char   c;

    this.token.setLength(0);
    if (this.position == this.line.length()) return;

    // Remove leading whitespace
    keepGoing = true;
    while (keepGoing) {
      if (this.position == this.line.length()) return;
      c = this.line.charAt(this.position);
      switch (c) {
        case ' ':
          this.position++;
          break;
        default:
          keepGoing = false;
      }
    }

    

    // Read the token
    keepGoing = true;
    while (keepGoing) {
      if (this.position == this.line.length()) return;
      c = this.line.charAt(this.position++);
      switch (c) {
        case 13:
          // \r\n
          keepGoing = false;
          break;
        case ' ':
          switch (search) {
            case TOKENIZE_SPACE_1:
              keepGoing = false;
              break;
            default:
              this.token.append(c);
          }
          break;
        case ':':
          switch (search) {
            case TOKENIZE_COLON:
              this.token.append(c);
              keepGoing = false;
              break;
            default:
              this.token.append(c);
          }
          break;
        default:
          this.token.append(c);
      }
    }
  }
}
