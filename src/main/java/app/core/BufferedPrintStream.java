/*
 * Builds a PrintStream, kept in the public printer field, that writes through a
 * DelegatingOutputStream into a 1024-byte BufferedOutputStream over the given stream; the
 * PrintStream has no autoflush.
 */
package app.core;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public final class BufferedPrintStream extends EncryptionUtils {
  public PrintStream printer;

  public BufferedPrintStream(OutputStream out) {
    this(out, 1024);
  }

  private BufferedPrintStream(OutputStream out, int bufSize) {
    BufferedOutputStream bufferedOut;
    DelegatingOutputStream delegator;

    bufferedOut = new BufferedOutputStream(out, 1024);
    delegator   = new DelegatingOutputStream(bufferedOut);
    this.printer = new PrintStream(delegator);
  }
}
