/*
 * Passes byte writes and flushes through to a target OutputStream. Closing this stream only
 * flushes the target and leaves it open, so whoever supplied the target must close it separately.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public final class DelegatingOutputStream extends OutputStream {

        private OutputStream target;

        public DelegatingOutputStream(final OutputStream target) {
                super();
                this.target = target;
        }

        @Override
        public final void write(final byte[] buffer, final int off, final int len)
                        throws IOException {
                target.write(buffer, off, len);
        }

        @Override
        public final void write(final int b) throws IOException {
                target.write(b);
        }

        @Override
        public final void close() throws IOException {
                flush();
        }

        @Override
        public final void flush() throws IOException {
                target.flush();
        }
}
