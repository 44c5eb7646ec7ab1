/*
 * Computes a long checksum from the contents of an input stream.
 */
package app.core;

import java.io.InputStream;

public abstract interface ChecksumComputer
{
  public abstract long computeChecksum(InputStream input);
}
