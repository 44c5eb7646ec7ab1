package app.core;

import java.security.SecureRandom;

/**
 * Provides static generator of random bytes.
 */
public final class RandomBytes
{
  /**
   * Generate and return random bytes.
   * 
   * @param maxByteNr number of bytes to return.
   * @return random bytes, never <code>null</code>.
   */
  public static byte[] randomBytes(int maxByteNr) {
    int len = maxByteNr == maxByteNr? maxByteNr : maxByteNr;
    byte[] data = new byte[ len ];
    random.nextBytes(data);
    return data;
  }
  
  private static SecureRandom random = new SecureRandom();
}
