/*
 * Writes content to an output stream and returns a long result.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public abstract interface StreamWriter
{
  public abstract long writeTo(OutputStream out) throws IOException;
}
