/*
 * A growable byte array with one public cursor, used to encode and decode packet fields. It holds
 * 8-byte longs, in big- or little-endian order as bigEndian selects, and strings stored as a
 * compact length header followed by UTF-8 bytes. Writers call ensureCapacity before storing bytes,
 * while readers index the array directly and advance position. Reads and writes share the same
 * position, so a caller that switches from writing to reading has to move it back; takePosition
 * does this by returning the current position and resetting it to 0.
 */
package app.core;

import java.nio.charset.Charset;

public final class PacketBuffer {
    /**
     * Index of the next byte to read or write. It is public so callers can move it directly.
     */
    public int position;
    public byte[] buffer;
    private int mark;
    /**
     * The size ensureCapacity compares against. It is 0 while the buffer is null, and equals the
     * array's length when an array is wrapped.
     */
    private int capacity;
    /**
     * Each constructor sets this to 1, which selects big-endian order in readLong and writeLong;
     * any other value gives little-endian order.
     */
    private int bigEndian;
    private static Charset asciiCharset = Charset.forName("ISO-8859-1");
    private static Charset utf8Charset = Charset.forName("UTF-8");

    public PacketBuffer() {
        this(0);
    }

    public PacketBuffer(int capacity) {
        this.position = 0;
        this.mark = 0;
        // A capacity of 0 leaves the array unallocated; the first write's ensureCapacity then
        // creates it.
        if (capacity == 0) {
            buffer = null;
        } else {
            buffer = new byte[capacity];
        }
        this.capacity = capacity;
        this.bigEndian = 1;
    }

    /**
     * The given array is used as is, not copied, and reading starts at index 0.
     */
    public PacketBuffer(byte[] buffer) {
        this.position = 0;
        this.mark = 0;
        this.buffer = buffer;
        capacity = buffer.length;
        this.bigEndian = 1;
    }

    /**
     * Returns the current position, such as the number of bytes written, and rewinds to 0.
     */
    public final int takePosition(int bits) {
        int r = position;
        position = 0;
        return r;
    }

    /**
     * Grows the array only when fewer than size bytes remain after position. It adds size when
     * size is over 64, otherwise 64. Example: capacity 10, position 8, size 8 gives 2 < 8, so the
     * new capacity is 74. Bytes before position are copied and mark is cleared.
     */
    public final void ensureCapacity(int size) {
        if (capacity - position < size) {
            int cp = size > 64 ? capacity + size : capacity + 64;

            byte[] newBuffer = new byte[cp];
            if (buffer != null) {
                System.arraycopy(buffer, 0, newBuffer, 0, position);
            }
            buffer = newBuffer;
            position = position;
            mark = 0;
            capacity = cp;
        }
    }

    /**
     * Reads a 64-bit signed long value from the buffer.
     *
     * @return the signed 64-bit long value
     */
    public final long readLong() {
        // Masking each byte with 0xFF stops a negative byte from spreading sign bits into the
        // higher bits. If fewer than 8 bytes remain, the array access throws
        // ArrayIndexOutOfBoundsException.
        long l = 0;
        if (bigEndian == 1) {
            l |= (long) (buffer[position++] & 0xFF) << 56;
            l |= (long) (buffer[position++] & 0xFF) << 48;
            l |= (long) (buffer[position++] & 0xFF) << 40;
            l |= (long) (buffer[position++] & 0xFF) << 32;
            l |= (long) (buffer[position++] & 0xFF) << 24;
            l |= (long) (buffer[position++] & 0xFF) << 16;
            l |= (long) (buffer[position++] & 0xFF) << 8;
            l |= (long) (buffer[position++] & 0xFF);
        } else {
            l |= (long) (buffer[position++] & 0xFF);
            l |= (long) (buffer[position++] & 0xFF) << 8;
            l |= (long) (buffer[position++] & 0xFF) << 16;
            l |= (long) (buffer[position++] & 0xFF) << 24;
            l |= (long) (buffer[position++] & 0xFF) << 32;
            l |= (long) (buffer[position++] & 0xFF) << 40;
            l |= (long) (buffer[position++] & 0xFF) << 48;
            l |= (long) (buffer[position++] & 0xFF) << 56;
        }
        return l;
    }

    /**
     * Writes a 64-bit long value to the buffer.
     *
     * @param value the long value.
     */
    public final void writeLong(long value) {
        // The byte order follows bigEndian, as in readLong, so a value written and then read with
        // the same setting comes back unchanged.
        ensureCapacity(8);
        if (bigEndian == 1) {
            buffer[position++] = (byte) ((value >> 56) & 0xFF);
            buffer[position++] = (byte) ((value >> 48) & 0xFF);
            buffer[position++] = (byte) ((value >> 40) & 0xFF);
            buffer[position++] = (byte) ((value >> 32) & 0xFF);
            buffer[position++] = (byte) ((value >> 24) & 0xFF);
            buffer[position++] = (byte) ((value >> 16) & 0xFF);
            buffer[position++] = (byte) ((value >> 8) & 0xFF);
            buffer[position++] = (byte) (value & 0xFF);
        } else {
            buffer[position++] = (byte) (value & 0xFF);
            buffer[position++] = (byte) ((value >> 8) & 0xFF);
            buffer[position++] = (byte) ((value >> 16) & 0xFF);
            buffer[position++] = (byte) ((value >> 24) & 0xFF);
            buffer[position++] = (byte) ((value >> 32) & 0xFF);
            buffer[position++] = (byte) ((value >> 40) & 0xFF);
            buffer[position++] = (byte) ((value >> 48) & 0xFF);
            buffer[position++] = (byte) ((value >> 56) & 0xFF);
        }
    }

    /**
     * Writes a string to the buffer.
     *
     * @param value the string value.
     */
    public final void writeString(String value) {
        // Null is stored as length 0. An empty string also produces length 0, and readString
        // returns null for zero, so both read back as null.
        if (value == null) {
            ensureCapacity(4);
            writeInt(0);
        } else {
            // The length prefix counts UTF-8 bytes, not characters: "é" counts as 2.
            byte[] string = value.getBytes(utf8Charset);
            ensureCapacity(string.length + 4);
            writeInt(string.length);
            ensureCapacity(string.length);
            System.arraycopy(string, 0, buffer, position, string.length);
            position += string.length;
        }
    }

    /**
     * Writes a 32-bit integer value to the buffer in any size needed (1-8 bytes)
     *
     * @param value the generic integer value.
     */
    private void writeInt(int value) {
        // In long form the smallest int has the sign bit and every higher bit set, so (value &
        // min) == min holds exactly for negative int values.
        writeCompact(value, -2147483648L);
    }

    /**
     * Writes a generic compacted integer value to the buffer.
     *
     * @param value the generic integer in long form
     * @param min   the minimum value of the intended integer
     */
    private void writeCompact(long value, long min) {
        // Values from 0 to 127 take one byte. Any other value is written as a header byte that
        // gives the number of magnitude bytes, with bit 0x40 set when the value is negative,
        // followed by the magnitude with its most significant byte first. Example: 300 gives 0x02
        // 0x01 0x2C, and -5 gives 0x41 0x05.
        if (value < 0 || value > (long) Byte.MAX_VALUE) {
            int length;
            boolean neg = (value & min) == min;
            if (neg) {
                value = -value;
            }
            if (value <= 0xFFL) {
                length = 1;
            } else if (value <= 0xFFFFL) {
                length = 2;
            } else if (value <= 0xFFFFFFL) {
                length = 3;
            } else if (value <= 0xFFFFFFFFL) {
                length = 4;
            } else if (value <= 0xFFFFFFFFFFL) {
                length = 5;
            } else if (value <= 0xFFFFFFFFFFFFL) {
                length = 6;
            } else if (value <= 0xFFFFFFFFFFFFFFL) {
                length = 7;
            } else {
                length = 8;
            }
            int header = neg ? 64 | length : length;
            ensureCapacity(1 + length);
            buffer[position++] = (byte) header;
            // The cases fall through on purpose, starting at the highest needed byte, so exactly
            // length bytes are written, most significant first.
            switch (length) {
                case 8:
                    buffer[position++] = (byte) ((value >> 56) & 0xFF);
                case 7:
                    buffer[position++] = (byte) ((value >> 48) & 0xFF);
                case 6:
                    buffer[position++] = (byte) ((value >> 40) & 0xFF);
                case 5:
                    buffer[position++] = (byte) ((value >> 32) & 0xFF);
                case 4:
                    buffer[position++] = (byte) ((value >> 24) & 0xFF);
                case 3:
                    buffer[position++] = (byte) ((value >> 16) & 0xFF);
                case 2:
                    buffer[position++] = (byte) ((value >> 8) & 0xFF);
                case 1:
                    buffer[position++] = (byte) (value & 0xFF);
            }
        } else {
            // Bit 0x80 marks a one-byte value held in the low seven bits: 5 becomes 0x85.
            ensureCapacity(1);
            int header = 0x80 | (int) value;
            buffer[position++] = (byte) header;
        }
    }

    /**
     * Reads a string from the buffer.
     *
     * @return the string value.
     */
    public final String readString() {
        // The header is decoded the way writeCompact writes it: with the top bit set, the length
        // is in the low 7 bits.
        byte b = buffer[position++];
        long length;
        if ((b & 0x80) == 0x80) {
            length = b & 0x7F;
        } else {
            boolean neg = (b & 0x40) == 0x40;
            byte size = (byte) (b & 0x3F);
            length = 0L;
            // The cases fall through from the top byte down. Size 1, and any size outside 2 to 8,
            // reads nothing inside the switch.
            switch (size) {
                case 8:
                    length |= (long) (buffer[position++] & 0xFF) << 56;
                case 7:
                    length |= (long) (buffer[position++] & 0xFF) << 48;
                case 6:
                    length |= (long) (buffer[position++] & 0xFF) << 40;
                case 5:
                    length |= (long) (buffer[position++] & 0xFF) << 32;
                case 4:
                    length |= (long) (buffer[position++] & 0xFF) << 24;
                case 3:
                    length |= (long) (buffer[position++] & 0xFF) << 16;
                case 2:
                    length |= (long) (buffer[position++] & 0xFF) << 8;
                    break;
                default:
                    break;
            }
            // The lowest byte is always present
            length |= (buffer[position++] & 0xFF);
            if (neg) {
                length = -length;
            }
        }
        // A negative length, or one past the end of the array, is rejected before anything is
        // allocated. The limit is the array's length, not capacity.
        if (length < 0 || length > buffer.length - position) {
            throw new IndexOutOfBoundsException("String length " + length + " exceeds remaining buffer");
        }
        int len = (int) length;
        // A length of 0 gives null, matching how writeString stores null.
        if (len == 0) {
            return null;
        }
        byte[] string = new byte[len];
        System.arraycopy(buffer, position, string, 0, string.length);
        position += string.length;
        return new String(string, utf8Charset);
    }

}
