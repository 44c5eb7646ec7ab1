/*
 * Carries the CRC value from a checksum pass back to its caller.
 */
package app.core;

public final class ChecksumResult {

  long checksum;

  public ChecksumResult(long bytesRead, long value) {
    this.checksum = value;
  }

}
