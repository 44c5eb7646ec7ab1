/*
 * Adapts any InputStream to the SeekableInputStream API. Reads and available go straight to the
 * source. Length, remaining, random access, position and seek are forwarded only when the source
 * is itself a SeekableInputStream; otherwise they report -1 or false, or throw IOException. close
 * does nothing, so the source stays open. The name is copied once, when a seekable source is
 * wrapped.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public final class StreamWrapper extends SeekableInputStream {

        private InputStream source;
        private String sourceName;
        private boolean shouldClose;

        public StreamWrapper(final InputStream blob) {
                super();
                source = blob;
                sourceName = null;
                shouldClose = false;
        }

        /**
         * This overload is chosen at compile time when the argument's static type is
         * SeekableInputStream. The name is copied now, so a later setName on the source is not
         * seen by getName3.
         */
        public StreamWrapper(final SeekableInputStream in) {
                source = in;
                sourceName = in.getName3();
                shouldClose = false;
        }

        @Override
        public final boolean isRandomAccess() {
                // instanceof tests the runtime type, so a seekable source passed in as a plain
                // InputStream still gets forwarding here; only its name is not copied.
                if (source instanceof SeekableInputStream) {
                        final SeekableInputStream seekable = (SeekableInputStream) source;
                        return seekable.isRandomAccess();
                }
                return false;
        }

        @Override
        public final long remaining() {
                if (source instanceof SeekableInputStream) {
                        final SeekableInputStream seekable = (SeekableInputStream) source;
                        return seekable.remaining();
                }
                // -1 reports an unknown remaining count for a source that is not seekable.
                return -1;
        }

        @Override
        public final long length() {
                if (source instanceof SeekableInputStream) {
                        final SeekableInputStream seekable = (SeekableInputStream) source;
                        return seekable.length();
                }
                return -1;
        }

        @Override
        public final long getPosition() throws IOException {
                if (source instanceof SeekableInputStream) {
                        final SeekableInputStream seekable = (SeekableInputStream) source;
                        return seekable.getPosition();
                }
                // A plain source has no position to report, so the exception names its class for
                // diagnosis.
                throw new IOException("Cannot get position with class: "
                                + source.getClass().getName());
        }

        @Override
        public final long seek(final long pos) {
                if (source instanceof SeekableInputStream) {
                        final SeekableInputStream seekable = (SeekableInputStream) source;
                        return seekable.seek(pos);
                }
                // seek declares no checked exceptions, so the IOException is raised through
                // sneakyThrow; the message names the source class.
                throw sneakyThrow(new IOException("Cannot seek with class: "
                                + source.getClass().getName()));
        }

        @Override
        public final int read(final byte[] buffer, final int offset, final int len)
                        throws IOException {
                return source.read(buffer, offset, len);
        }

        @Override
        public final int read() throws IOException {
                return source.read();
        }

        @Override
        public final int available() throws IOException {
                // Uses the source's own available instead of the inherited remaining-based
                // version. For a plain source, the inherited version would return -1 from
                // remaining.
                return source.available();
        }

        @Override
        public final void close() {
        }

        @Override
        public final String getName3() {
                // Returns the name copied at construction, which is null for the InputStream
                // constructor. setName stores into the inherited field, which this getter does not
                // read.
                return sourceName;
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
                throw (T) t;
        }
}
