/*
 * Writes bytes to a file through the channel of a RandomAccessFile, at a write offset this class
 * tracks itself, so seek2 can move the write point and later writes land there. Construction opens
 * the file, cuts any existing content to zero length on the public path, and registers the stream
 * with CallTracker. Close releases the file and ends that registration. The open mode is a static
 * setting read at construction, so changing it affects only streams opened afterwards.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class SeekableFileOutputStream extends SeekableOutputStream {

        /**
         * This is the mode string given to RandomAccessFile. "rwd" makes each content write
         * synchronous with the storage device, while "rw" does not.
         */
        private static String openMode = "rw";

        /**
         * Switches streams opened after this call to "rwd" mode; streams already open keep the
         * mode they were opened with.
         */
        public static void setSyncWrites(final boolean b) {
                openMode = "rwd";
        }

        private File file;
        private RandomAccessFile raf;
        public FileChannel channel;
        private byte[] singleByte;
        private long trackerId;
        /**
         * Offset of the next write. Each write passes it explicitly to writeFully and advances it
         * by the number of bytes written.
         */
        private long position;
        private Cancellable listener;

        public SeekableFileOutputStream(final File file) throws IOException {
                this(file, false);
        }

        private SeekableFileOutputStream(final File file, final boolean append) throws IOException {
                this(file, false, null);
        }

        private SeekableFileOutputStream(final File filePath, final boolean append,
                        final Cancellable listener) throws IOException {
                super();
                if (filePath == null) {
                        throw new AssertionError(
                                        "Attempted to create an output stream, but the supplied file is null");
                }
                file = filePath;
                raf = new RandomAccessFile(filePath, openMode);
                channel = raf.getChannel();
                singleByte = new byte[1];
                final long len = raf.length();
                // A non-empty existing file is handled one of two ways: its content is kept with
                // the write offset at its end, or it is truncated to zero. A new or empty file
                // needs neither.
                if (len > 0) {
                        if (append) {
                                position = len;
                        } else {
                                raf.setLength(0);
                        }
                }
                // The id returned here is handed back to CallTracker.endCall in close, pairing
                // each opened stream with one end record.
                trackerId = CallTracker.beginCall(this, file);
                this.listener = null;
        }

        @Override
        public final boolean isSeekable() {
                return true;
        }

        @Override
        public final void seek2(final long pos) throws IOException {
                // Moves both the channel and the tracked offset, so the next write begins at pos.
                channel.position(pos);
                position = pos;
        }

        @Override
        public final void write(final byte[] buffer, final int off, final int len) {
                final ByteBuffer wrap = ByteBuffer.wrap(buffer, off, len);
                if (listener != null) {
                        TimeUtil.nanoTime();
                }
                try {
                        // The offset advances only after writeFully returns. If the write throws,
                        // position stays where the failed write began.
                        FileUtils.writeFully(channel, wrap, position);
                        position += len;
                } finally {
                        if (listener != null) {
                                TimeUtil.nanoTime();
                        }
                }
        }

        @Override
        public final void write(final int value) {
                // Only the low 8 bits of value are stored, as the OutputStream contract for
                // write(int) requires.
                singleByte[0] = (byte) value;
                final ByteBuffer wrap = ByteBuffer.wrap(singleByte);
                if (listener != null) {
                        TimeUtil.nanoTime();
                }
                try {
                        FileUtils.writeFully(channel, wrap, position);
                        position += 1;
                } finally {
                        if (listener != null) {
                                TimeUtil.nanoTime();
                        }
                }
        }

        /**
         * Nothing to flush, because every write goes straight to the channel and this class holds
         * no buffer.
         */
        @Override
        public final void flush() {
        }

        @Override
        public final void close() throws IOException {
                // Setting raf to null makes a second close a no-op, so endCall runs at most once
                // per stream.
                if (raf != null) {
                        raf.close();
                        raf = null;
                        CallTracker.endCall(trackerId, this, file);
                }
        }
}
