/*
 * Forwards stream operations, position queries and the cached-length, name and label accessors to
 * another SeekableInputStream. A subclass can then override selected calls while the rest reach
 * the wrapped stream unchanged. The wrapper keeps no position or buffer of its own, so reads,
 * skips, seeks, marks and resets all move the delegate's cursor. Reading through the wrapper and
 * reading the delegate directly therefore advance the same position. Closing the wrapper closes
 * the delegate.
 */
package app.core;

import arc.message.DimeRecord;

import java.io.IOException;

public class DelegatingInputStream extends SeekableInputStream {

        /**
         * The wrapped stream is fixed at construction, so one wrapper reads from the same source
         * for its whole life.
         */
        private final SeekableInputStream delegate;

        public DelegatingInputStream(final SeekableInputStream delegate) {
                super();
                this.delegate = delegate;
        }

        @Override
        public long remaining() {
                return delegate.remaining();
        }

        @Override
        public long length() {
                return delegate.length();
        }

        @Override
        public int available() throws IOException {
                return delegate.available();
        }

        @Override
        public boolean isRandomAccess() {
                return delegate.isRandomAccess();
        }

        @Override
        public long seek(final long pos) {
                return delegate.seek(pos);
        }

        @Override
        public long getPosition() throws IOException {
                return delegate.getPosition();
        }

        @Override
        public long skip(final long n) throws IOException {
                return delegate.skip(n);
        }

        @Override
        public void skipAll() throws DimeRecord.ExInvalidDIMEFormat, IOException {
                delegate.skipAll();
        }

        @Override
        public int read() throws IOException {
                return delegate.read();
        }

        @Override
        public int read(final byte[] buffer) throws IOException {
                // The call goes through this class's three-argument overload rather than straight
                // to the delegate. A subclass that overrides only read(byte[], int, int) therefore
                // also sees whole-array reads.
                return read(buffer, 0, buffer.length);
        }

        @Override
        public int read(final byte[] buffer, final int offset, final int len)
                        throws IOException {
                return delegate.read(buffer, offset, len);
        }

        @Override
        public void close() throws IOException {
                delegate.close();
        }

        @Override
        public void mark(final int readlimit) {
                delegate.mark(readlimit);
        }

        @Override
        public void reset() throws IOException {
                delegate.reset();
        }

        @Override
        public boolean markSupported() {
                return delegate.markSupported();
        }

        /**
         * These final accessors read and write the delegate's cached length, name and label, not
         * the fields this wrapper inherits. Being final, a subclass cannot redirect them.
         */
        @Override
        public final long getCachedLength() {
                return delegate.getCachedLength();
        }

        @Override
        public final String getName3() {
                return delegate.getName3();
        }

        @Override
        public final void setName(final String name) {
                delegate.setName(name);
        }

        @Override
        public final String getLabel() {
                return delegate.getLabel();
        }

        @Override
        public final void setLabel(final String label) {
                delegate.setLabel(label);
        }
}
