package app.core;

import java.nio.charset.Charset;

/**
 * Utilities for working with primitive data types and byte arrays.
 */
public final class ByteUtil
{
  static {
    Charset.forName("UTF-8");
  }

  /**
   * Write java primitive short to the given byte array in big-endian order (high byte first).
   * 
   * @param bytes non empty byte array to store data into.
   * @return position after the written bytes.
   */
  public static int writeShort( byte[] bytes, int pos, short value ) {
    bytes[ pos++ ] = (byte)(value >> 8);
    bytes[ pos++ ] = (byte)value;
    return pos;
  }
  /**
   * Write the low 16 bits of the value to the given byte array in big-endian order (high byte
   * first).
   * 
   * @param bytes non empty byte array to store data into.
   * @return position after the written bytes.
   */
  public static int writeUnsignedShort( byte[] bytes, int pos, int value ) {
    bytes[ pos++ ] = (byte)(value >> 8);
    bytes[ pos++ ] = (byte)value;
    return pos;
  }
  /**
   * Read unsigned short from the given byte array in big-endian order (high byte first).
   * 
   * @param bytes non empty byte array to read data from.
   */
  public static int readUnsignedShort( byte[] bytes, int pos ) {
    int result = bytes[ pos++ ] & 0x00ff;
    return (result << 8) | (bytes[pos] & 0x00ff);
  }
  public static int readInt( byte[] bytes, int pos ) {
    int result = bytes[ pos++ ] & 0x00ff;
    result = (result << 8) | (bytes[pos++] & 0x00ff);
    result = (result << 8) | (bytes[pos++] & 0x00ff);
    return (result << 8) | (bytes[pos] & 0x00ff);
  }
  public static long readLong( byte[] bytes, int pos ) {
    long result = bytes[ pos++ ] & 0x00ff;
    result = (result << 8) | (bytes[pos++] & 0x00ff);
    result = (result << 8) | (bytes[pos++] & 0x00ff);
    result = (result << 8) | (bytes[pos++] & 0x00ff);
    result = (result << 8) | (bytes[pos++] & 0x00ff);
    result = (result << 8) | (bytes[pos++] & 0x00ff);
    result = (result << 8) | (bytes[pos++] & 0x00ff);
    return (result << 8) | (bytes[pos] & 0x00ff);
  }
}
