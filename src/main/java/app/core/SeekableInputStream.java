/*
 * Base class for input streams that report their total length and remaining bytes and may offer
 * seeking, position queries and random access; the defaults decline each optional feature. It also
 * carries a cached length, a name, a label and a size for callers to keep with the stream.
 * available and skipAll are built on remaining, so a subclass needs only remaining, length and the
 * read methods to get working versions.
 */
package app.core;

import arc.message.DimeRecord;

import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableInputStream extends InputStream {

        /**
         * This value equals Long.MIN_VALUE, the same value resetCachedLength restores.
         */
        public long cachedLength = -9223372036854775808L;
        private String name = null;
        private String label = null;
        public Long size = null;
        private Cancellable tracker = null;

        @Override
        public int available() throws IOException {
                // Clamps the count to int range. A remaining value of 5,000,000,000 reports
                // 2147483647, while a negative remaining passes through unchanged.
                final long remaining = remaining();
                if (remaining > Integer.MAX_VALUE) {
                        return Integer.MAX_VALUE;
                }
                return (int) remaining;
        }

        public abstract long remaining();

        public abstract long length();

        public boolean isRandomAccess() {
                return false;
        }

        public long seek(final long pos) {
                // sneakyThrow lets a checked IOException escape a method that declares none, so
                // callers receive an IOException at run time.
                throw sneakyThrow(new IOException("Seeking not supported"));
        }

        public long getPosition() throws IOException {
                return -1;
        }

        public long getCachedLength() {
                return cachedLength;
        }

        public void resetCachedLength() {
                cachedLength = Long.MIN_VALUE;
        }

        public String getName3() {
                return name;
        }

        public void setName(final String filename) {
                name = filename;
        }

        public Long getSize() throws IOException {
                return size;
        }

        public String getLabel() {
                return label;
        }

        public void setLabel(final String label) {
                this.label = label;
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
                throw (T) t;
        }

        public void skipAll() throws DimeRecord.ExInvalidDIMEFormat, IOException {
                final SeekableInputStream in = this;
                // The loop repeats because skip may move fewer bytes than requested; it stops once
                // available reports zero or less.
                while (in.available() > 0) {
                        in.skip(in.available());
                }
        }
}
