/*
 * Base output stream with an optional seek capability. A non-seekable stream treats seek2 as a
 * no-op, while a subclass that reports isSeekable must override seek2 or the default raises
 * AssertionError.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public abstract class SeekableOutputStream extends OutputStream {

        public boolean isSeekable() {
                return false;
        }

        public void seek2(final long pos) throws IOException {
                if (isSeekable()) {
                        throw new AssertionError("Seekable stream should implement method seek(pos)");
                }
        }

}
