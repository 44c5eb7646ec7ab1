/*
 * Base class for seekable input streams that always report random access; the final override stops
 * subclasses from changing that answer.
 */
package app.core;

public abstract class FixedSeekInputStream extends SeekableInputStream {

        @Override
        public final boolean isRandomAccess() {
                return true;
        }
}
