/*
 * Produces a stream of a fixed length without any backing data. Bulk reads fill the caller's
 * buffer with one constant byte and advance a position counter until it reaches the length.
 */
package app.core;

import java.util.Arrays;

public final class FillInputStream extends SeekableInputStream {

        /**
         * This is the default fill byte used by the public constructor. It is static, so every
         * instance built that way shares it.
         */
        private static byte fillValue = 1;
        private byte fillByte;
        private long position = 0;
        private long length;

        public FillInputStream(final long length) {
                this(length, fillValue);
        }

        private FillInputStream(final long length, final byte value) {
                super();
                this.length = length;
                fillByte = value;
        }

        @Override
        public final int read(final byte[] buffer, final int off, final int len) {
                if (position == length) {
                        return -1;
                }
                if (length == -1) {
                        return -1;
                }
                // Reads are clipped to what is left. With length 10, position 8 and len 4, read
                // becomes 2, position ends at 10, and the next call returns -1.
                int read = len;
                if (position + read > length) {
                        read = (int) (length - position);
                }
                position += read;
                Arrays.fill(buffer, off, off + read, fillByte);
                return read;
        }

        @Override
        public final int read() {
                // The single-byte read advances the same counter as the bulk read and reports end
                // of stream once position reaches length.
                if (position == length) {
                        return -1;
                }
                position += 1;
                return 1;
        }

        @Override
        public final long length() {
                return length;
        }

        @Override
        public final long remaining() {
                return length - position;
        }
}
