/*
 * Reads and writes booleans and big-endian integers of 1, 2, 4 and 8 bytes at a given offset in a
 * byte array. Each write returns the offset just past the bytes it wrote, so calls can be chained
 * to lay out a record, while reads take an offset and return only the value. Nothing checks
 * bounds, so an array without enough room throws ArrayIndexOutOfBoundsException.
 */
package app.core;

import java.nio.charset.Charset;

public final class ByteCodec {
	
	public static int  writeBoolean(byte[] buf, int offset, boolean value) {
		buf[offset++] = (value ? (byte)1 : (byte)0); 
		return offset;
	}
	
	public static boolean readBoolean(byte[] buf, int offset) {
		// Only the byte value 1 reads as true; any other byte, such as 2, reads as false.
		return (buf[offset] == 1 ? true : false); 
	}
	
	public static int  writeByte(byte[] buf, int offset, byte value) {
		buf[offset++] = (byte)value;
		return offset;
	}
	
	public static byte readByte(byte[] buf, int offset) {
		return (byte)buf[offset];
	}
	
	public static int  writeShort(byte[] buf, int offset, short value) {
		buf[offset++] = (byte)(value >> 8);
		buf[offset++] = (byte)value;
		return offset;
	}
	
	public static short readShort(byte[] buf, int offset) {
		// Masking with 0xFF stops sign extension: the bytes 0xFF 0xFE give 0xFFFE, which the cast
		// to short turns into -2.
		return (short)(((buf[offset] & 0xFF) << 8) | (buf[offset + 1] & 0xFF));
	}
	
	/**
	 * Only the low 32 bits of value are written, so 0x100000001L is stored as 00 00 00 01.
	 */
	public static int writeInt(byte[] buf, int offset, long value) {
		buf[offset++] = (byte)((value >> 24) & 0xFF);
		buf[offset++] = (byte)((value >> 16) & 0xFF);
		buf[offset++] = (byte)((value >> 8) & 0xFF);
		buf[offset++] = (byte)(value & 0xFF);
		return offset;
	}
	
	public static int readInt(byte[] buf, int offset) {
		return ((buf[offset++] & 0xFF) << 24) |
           ((buf[offset++] & 0xFF) << 16) |
           ((buf[offset++] & 0xFF) << 8)  |
           ((buf[offset] & 0xFF));
	}
	
	public static int writeLong(byte[] buf, int offset, long value) {
		buf[offset++] = (byte)((value >> 56) & 0xFF);
		buf[offset++] = (byte)((value >> 48) & 0xFF);
		buf[offset++] = (byte)((value >> 40) & 0xFF);
		buf[offset++] = (byte)((value >> 32) & 0xFF);
		buf[offset++] = (byte)((value >> 24) & 0xFF);
		buf[offset++] = (byte)((value >> 16) & 0xFF);
		buf[offset++] = (byte)((value >> 8) & 0xFF);
		buf[offset++] = (byte)(value & 0xFF);
		return offset;
	}
	
	public static long readLong(byte[] buf, int offset) {
		// Each byte is widened to long before shifting, because an int shift by 56 would use only
		// the low five bits of the count and shift by 24.
		return (((long)(buf[offset++] & 0xFF)) << 56) |
           (((long)(buf[offset++] & 0xFF)) << 48) |
           (((long)(buf[offset++] & 0xFF)) << 40) |
           (((long)(buf[offset++] & 0xFF)) << 32) |
           (((long)(buf[offset++] & 0xFF)) << 24) |
           (((long)(buf[offset++] & 0xFF)) << 16) |
           (((long)(buf[offset++] & 0xFF)) << 8)  |
           ((long)(buf[offset] & 0xFF));
	}
	
  static {
    Charset.forName("UTF-8");
  }
}
