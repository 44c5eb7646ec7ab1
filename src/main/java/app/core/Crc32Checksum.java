/*
 * Computes the standard reflected CRC-32 over bytes, using a 256-entry lookup table built once at
 * class load and one table step per byte.
 */
package app.core;

import java.util.zip.Checksum;

public final class Crc32Checksum implements Checksum {
    private static final int[] crcTable = new int[256];

    static {
        final int poly = 0xEDB88320;
        for (int i=0; i<256; i++) {
            int c = i;
            for (int k=8; --k>=0; ) {
                if ((c & 0x1) != 0) {
                    c = poly ^ (c >>> 1);
                } else {
                    c = c >>> 1;
                }
            }
            crcTable[i] = c;
        }
    }

    /**
     * Holds the finished CRC as a signed int. Each update undoes the final inversion, folds in the
     * bytes and inverts again, so zero from a new instance or from reset() is the right starting
     * state.
     */
    public int value;

    public Crc32Checksum() {
    }

    public Crc32Checksum(long checksum) {
        this((int) checksum);
    }

    private Crc32Checksum(int checksum) {
        this.value = checksum;
    }

    @Override
    public final void reset() {
        this.value = 0;
    }

    @Override
    public final long getValue() {
        // Masking with 0xFFFFFFFFL returns the bits as an unsigned value, so an int of -1 reads as
        // 4294967295.
        return (long) this.value & 0xFFFFFFFFL;
    }

    @Override
    public final void update(int b) {
        int c = ~this.value;
        this.value = crcTable[(c ^ b) & 0xFF] ^ (c >>> 8);
        this.value = ~this.value;
    }

    @Override
    public final void update(byte[] buf, int off, int length) {
        int l = length;
        int c = ~this.value;
        while (--l >= 0) {
            c = crcTable[(c ^ buf[off++]) & 0xFF] ^ (c >>> 8);
        }
        this.value = ~c;
    }
}
