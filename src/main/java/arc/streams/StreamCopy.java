/*
 * Copies bytes from an input stream to an output stream through pooled byte arrays and returns the
 * byte count. The public copy overloads and copyToFile all lead into copyWithOptions, which hands
 * the work to StreamWriter sources or ChecksumComputer destinations when present, and otherwise
 * picks between a single-buffer loop and a double-buffered one that alternates two arrays behind
 * an AsyncOutputStream. copyLoop handles a known length, reading exactly that many bytes or
 * failing, and an unknown length of -1, reading until the source has no more data. Buffers come
 * from per-size pools shared by all threads under the class lock and go back through
 * releaseBuffer. copyFileVerified opens, copies, optionally syncs and closes a pair of files,
 * wrapping open and close failures with the file path.
 */
package arc.streams;

import app.core.ArcOptions;
import app.core.AsyncOutputStream;
import app.core.ChecksumComputer;
import app.core.Cancellable;
import app.core.Condition2;
import app.core.ElapsedTime;
import app.core.ForceRequest;
import app.core.Marker;
import app.core.ReadyCheck;
import app.core.SeekableInputStream;
import app.core.SizedSource;
import app.core.StreamWriter;
import app.core.TimeUtil;
import app.core.TimingChecksumInputStream;
import app.core.TimingFileInputStream;
import app.core.TimingFileOutputStream;
import app.core.TimingListener;
import app.core.TimingRecord;
import arc.exception.AbortedException;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.Checksum;

public final class StreamCopy {

    /**
     * Size classes in descending order, from 1 MiB down to 1 KiB; the lookup loops rely on this
     * order to pick the largest class that does not exceed a requested length.
     */
    public static int[] BUFFER_SIZES =
        { 1 << 20, 1 << 19, 1 << 18, 1 << 17, 1 << 16, 1 << 14, 1 << 13, 1 << 12, 1 << 10 };

    // one pool of reusable buffers per entry of BUFFER_SIZES
    private static List[] bufferPools = new List[BUFFER_SIZES.length];

    /**
     * Default length above which copies are double buffered, with -1 turning that off. It applies
     * when no options are passed, or when strict options leave the offset unset.
     */
    private static volatile long chunkThreshold = -1;

    private static Marker listener = null;
    
    /**
     * A non-negative length means exactly that many bytes are copied or an EOFException is thrown;
     * -1 means read until the source runs dry.
     */
    public static long copy(InputStream src, OutputStream dest, long length) throws IOException {
        
        return copy(src, dest, length, null, null);
        
    }
    
    public static long copy(SeekableInputStream src, OutputStream dest) throws IOException {
        
        return copy(src, dest, src.remaining(), null, null);
        
    }
    
    /**
     * cond is polled before every read, and once it reports ready the copy stops with
     * AbortedException.
     */
    public static long copy(SeekableInputStream src, OutputStream dest, Condition2 cond) throws IOException {
        
        return copy(src, dest, src.remaining(), null, cond);
        
    }

    public static long copy(InputStream src, OutputStream dest, long length, ArcOptions options) throws IOException {
        
        return copy(src, dest, length, options, null);
        
    }
    
    public static long copy(InputStream src, OutputStream dest) throws IOException {
        
        return copy(src, dest, -1, null, null);
        
    }
    
    public static long copy(SeekableInputStream src, OutputStream dest, long length) throws IOException {
        
        return copy(src, dest, length, null, null);
        
    }
    
    /**
     * Opens the file for writing from its start, copies, and when force is set flushes and syncs
     * through the file channel. The stream is closed in finally even if the copy or the sync
     * fails.
     */
    private static long copyToFile(InputStream src, File file, long length,
        ArcOptions options, ForceToStorage force, Cancellable cancel) throws IOException
    {
        
        FileOutputStream st = new FileOutputStream(file);
        try {
        
            long bytes = copy(src, st, length, options);
            
            if(force != null) {
                
                st.flush();
                
                // META_AND_DATA maps to force(true), which also writes file metadata, and DATA
                // maps to force(false), which writes contents only.
                switch (force) {
                case META_AND_DATA: st.getChannel().force(true); break;
                case DATA: st.getChannel().force(false); break;
                default: break;
                }
                
            }
            
            return bytes;
            
        }
        finally {
            
            st.close();
            
        }
        
    }

    /**
     * No force mode is passed, so the data is written but not synced to storage.
     */
    public static long copyToFile(SeekableInputStream src, File file) throws IOException {
        
        long length = src.remaining();
        
        return copyToFile(src, file, length, null, null, null);
        
    }

    /**
     * The source is read through TimingFileInputStream and, when a checksum is given, also through
     * TimingChecksumInputStream. The destination is closed before the source, and a failed close
     * is rethrown with the file path, replacing any exception already propagating from the copy.
     */
    public static void copyFileVerified(File sourceFile, File destinationFile,
        Checksum checksum, boolean forceDestination, ArcOptions options, TimingListener listener) throws IOException
    {

        // Timing records exist only when a listener is given; otherwise null is handed to the
        // timing streams.
        TimingRecord timings = listener == null ? null : new TimingRecord(listener);

        long copyStart = (listener != null) ? TimeUtil.nanoTime() : 0;
        
        SeekableInputStream source;
        try {
            
            source = new TimingFileInputStream(sourceFile, timings, checksum);
            
        }
        catch(Throwable ex) {
            
            // Open failures of any kind, runtime errors included, surface as IOException naming
            // the file.
            throw new IOException("Failed to open (for read): " + sourceFile.getAbsolutePath(), ex);
            
        }
        
        if(listener != null) {
            
            final long elapsed = TimeUtil.nanoTime();
            
        }
            
        try {
            
            // in is the stream actually copied, while source is kept so the outer finally can
            // close the underlying file.
            SeekableInputStream in = source;
            
            if(checksum != null) {
                
                in = new TimingChecksumInputStream(source, checksum, timings);
                
            }

            if(timings != null) {

                final long elapsed = TimeUtil.nanoTime();

            }
            
            TimingFileOutputStream dest;
            try {
                
                dest = new TimingFileOutputStream(destinationFile, timings);
                
            }
            catch(Throwable ex) {
                
                throw new IOException("Failed to open (for write): " + destinationFile.getAbsolutePath(), ex);
                
            }

            if(listener != null) {

                final long elapsed = TimeUtil.nanoTime();

            }
            
            try {

                // in.length() is used as the copy length, so a positive value means the source
                // must supply that many bytes or the copy fails with EOFException.
                copy(in, dest, in.length(), options, null);

                if(forceDestination) {

                    if(listener != null) {

                        final long elapsed = TimeUtil.nanoTime();

                    }

                    dest.flush();
                    // Contents are synced but not metadata; the flush comes first so pending bytes
                    // are in the file before the sync.
                    dest.getChannel().force(false);

                    if(listener != null) {

                        final long elapsed = TimeUtil.nanoTime();

                    }

                }

            }
            finally {
                
                try {

                    dest.close();

                }
                catch(Throwable ex) {

                    throw new IOException("Failed to close (destination): " + destinationFile.getAbsolutePath(), ex);

                }
                
            }
            
        }
        finally {

            try {

                source.close();

            }
            catch(Throwable ex) {

                throw new IOException("Failed to close (source): " + sourceFile.getAbsolutePath(), ex);

            }


        }
        
    }
    
    private static long copy(InputStream src, OutputStream dest, long length, ArcOptions options, Condition2 cond) throws IOException {
        
        return copyWithOptions(src, dest, length, options, cond, null, null);
        
    }

    private static long copyWithOptions(InputStream src, OutputStream dest,
        long length, ArcOptions options,
        Condition2 cond, ForceRequest force, Checksum checksum) throws IOException
    {

        // A zero length returns at once without reading or writing, even for StreamWriter sources.
        if(length == 0) {
            
            return 0;
            
        }
        
        // A source that can write itself bypasses buffering, length, options and cond; its own
        // return value becomes the count.
        if(src instanceof StreamWriter) {
            
            StreamWriter direct = (StreamWriter) src;
            return direct.writeTo(dest);
            
        }
        
        // Likewise, a checksum-computing destination consumes src directly and supplies the count.
        if(dest instanceof ChecksumComputer) {
            
            ChecksumComputer send = (ChecksumComputer) dest;
            return send.computeChecksum(src);
            
        }
        
        // Choosing the threshold: strict options with an offset use that offset, strict options
        // without one keep chunkThreshold, and non-strict options turn double buffering off.
        long threshold = chunkThreshold;
        // 512 only matters for unknown lengths, where it is the floor of the buffer hint; the pool
        // rounds it up to its smallest class, 1,024.
        long bufferSize = 512;
        long maxLength = Long.MAX_VALUE;
        
        if(options != null) {
            
            if(options.strict) {
                
                if(options.isOffsetSet()) {
                    
                    threshold = options.offset;
                    
                }
                
            }
            else {
                
                threshold = -1;
                
            }
            
            bufferSize = options.bufferSize;
            maxLength = options.maxLength;
            
        }
        
        // Example: with a threshold of 1,048,576, a length of 5,000,000 is double buffered. A
        // length of -1 never exceeds a non-negative threshold, so unknown lengths stay single
        // buffered.
        boolean chunk = (threshold == -1) ? false : length > threshold;
        
        if(chunk) {
            
            return copyDoubleBuffered(src, dest, length, bufferSize, maxLength, cond, null, null);
            
        }
        else {

            return copyLoop(src, dest, length, bufferSize, maxLength, cond, null, null);
            
        }
        
    }

    private static long copyLoop(InputStream src, OutputStream dest, long length, long bufferSize, long maxLength, Condition2 cond, ForceRequest force, Checksum checksum) throws IOException {
        
        return copyLoop(src, dest, length, bufferSize, maxLength, cond, false, force, checksum);
        
    }
    
    /**
     * Reads into a pooled buffer and writes each filled chunk through writeChunk. With a known
     * length it reads exactly length bytes and returns that count. With -1 it sizes the buffer
     * from the source and reads until read returns nothing and available() is zero. When chunked,
     * it alternates two buffers and writes through an AsyncOutputStream, closing that wrapper
     * before either buffer is released.
     */
    private static long copyLoop(InputStream src, OutputStream dest,
        long length, long bufferSize, long maxLength, Condition2 cond,
        boolean chunked, ForceRequest force, Checksum checksum) throws IOException
    {
        
        boolean known;
        ReadyCheck ready = null;
        long bs;

        // For an unknown length the buffer hint starts at bufferSize. It is replaced by
        // SizedSource.size() when the source offers one, or else raised to available() when that
        // is larger.
        if(length == -1) {

            known = false;
            
            bs = bufferSize;
            
            if(src instanceof SizedSource) {
                
                SizedSource size = (SizedSource) src;
                bs = size.size();
                
            }
            else {
                
                int spc = src.available();
                
                if(spc > bs) {
                    
                    bs = spc;
                    
                }
                
            }
            
            // A ReadyCheck source lets the loop write a partly filled buffer as soon as the source
            // reports it is not ready.
            if(src instanceof ReadyCheck) {
                
                ready = (ReadyCheck) src;
                
            }

        }
        else {

            known = true;
            // For a known length the pool picks the largest class not above length, capped by
            // maxLength. For example, 300,000 bytes gets a 262,144-byte buffer and is copied in
            // two chunks, the second of 37,856 bytes.
            bs = length;

        }
        
        byte[] source = obtainPooledBuffer(bs, maxLength);
        byte[] buf2 = null;
        AsyncOutputStream async = null;
        
        if(chunked) {
            
            buf2 = obtainPooledBuffer(bs, maxLength);
            // dest is rebound to the async wrapper, so every writeChunk below goes through it.
            dest = async = new AsyncOutputStream(dest, false);

        }

        try {
            
            long start = System.currentTimeMillis();
            
            if(known) {
                
                long requested = length;
                // With a cond, a limit of 0 makes the check below run before every read, and
                // counted is reset after each check. Without a cond the limit is never reached.
                long limit = cond == null ? Long.MAX_VALUE : 0;
                long counted = 0;
                long seen = 0;
                byte[] buf = null;

                while(length > 0) {
                    
                    // when double buffered, alternate between both buffers
                    if(buf != null) {
                        
                        if(chunked) {
                            
                            // Each chunk after the first uses the other buffer, so the one just
                            // handed to the async writer is not overwritten by the next read.
                            // Single-buffered copies keep reusing source.
                            buf = (buf == source) ? buf2 : source;
                            
                        }
                        
                    }
                    else {
                        
                        buf = source;
                        
                    }
                    
                    // chunk is the smaller of the remaining length and the buffer size, so only
                    // the last chunk may be shorter than the buffer.
                    long chunk = length;
                    
                    if(length > buf.length) {
                        
                        chunk = buf.length;
                        
                    }
                    
                    int offset = 0;
                    int avail = (int) chunk;
                    long nanos = System.currentTimeMillis();
                    
                    // The whole chunk is filled before it is written; a short read simply
                    // continues at the new offset.
                    while(avail > 0) {
                        
                        if(cond != null && counted >= limit) {
                            
                            if(cond.isReady()) {
                                
                                throw new AbortedException();
                                
                            }
                            
                            counted = 0;
                            
                        }

                        int read;
                        try {
                            
                            read = src.read(buf, offset, avail);
                            
                        }
                        catch(AbortedException ex) {
                            
                            // Aborts pass through unwrapped, so callers can tell a cancel from a
                            // read failure.
                            throw ex;
                            
                        }
                        catch(Throwable ex) {
                            
                            throw new IOException("Failed to read " + avail +
                                " byte(s) from source after reading " + seen +
                                " out of " + requested + " byte(s)", ex);
                            
                        }
                        
                        // A known length must be met in full: reaching end of stream early, or a
                        // zero-byte read, is an EOFException.
                        if(read <= 0) {
                            
                            throw new EOFException();

                        }
                        
                        offset += read;
                        avail -= read;
                        
                        seen += read;
                        counted += read;
                    
                    }
                    
                    long nanos2 = System.currentTimeMillis();
                    
                    try {
                        
                        // length is reduced only after the write succeeds, so requested - length
                        // in the error message counts the bytes written so far.
                        writeChunk(buf, 0, offset, dest, force, checksum);
                        length -= chunk;
                        
                    }
                    catch(AbortedException ex) {
                        
                        throw ex;
                        
                    }
                    catch(Throwable ex) {
                        
                        // All three times are in milliseconds from System.currentTimeMillis: the
                        // total since the copy began, then the last chunk's read and its write.
                        long nanos3 = System.currentTimeMillis();

                        long time0 = nanos3 - start;
                        long time1 = nanos2 - nanos;
                        long time2 = nanos3 - nanos2;
                        
                        throw new IOException("Failed to write to destination (attempting to write " +
                            offset + " byte(s). Written " + (requested - length) + " out of " +
                                requested + "). " +
                            "Total read/write time: " +
                                ElapsedTime.fromMillis(time0) + " [" + time0 + " ms], " +
                            "last read time: " +
                                ElapsedTime.fromMillis(time1) + " [" + time1 + " ms], " +
                            "last write time: " +
                                ElapsedTime.fromMillis(time2) + " [" + time2 + " ms]", ex);
                        
                    }
                    
                }
                
                // On success exactly requested bytes were read and written.
                return requested;

            }

            long total = 0;
            byte[] buf = null;
        
            while(true) {
                
                if(buf != null) {
                    
                    if(chunked) {
                        
                        buf = (buf == source) ? buf2 : source;
                        
                    }
                    
                }
                else {
                    
                    buf = source;
                    
                }
                
                int offset = 0;
                int spc = buf.length;
                // prev holds total from before this buffer, so the end-of-data branch can tell
                // whether this buffer received anything.
                long prev = total;
                
                while(true) {
                    
                    if(spc > 0) {
                        
                        int read = src.read(buf, offset, spc);
                        
                        // unknown length: end of data decides what is still written
                        if(read <= 0) {
                            
                            // End of data: whatever this buffer holds is written, and the running
                            // total, which already counts those bytes, is returned.
                            if(src.available() <= 0) {
                                
                                if(offset > 0) {

                                    writeChunk(buf, 0, offset, dest, force, checksum);

                                }
                                
                                return total;
                                
                            }
                            
                            // read returned nothing while available() still reports bytes. That is
                            // an EOF if nothing has been read at all; otherwise the partial buffer
                            // is written and the copy ends.
                            if(total == 0) {

                                throw new EOFException();
                                
                            }
                            
                            // total != prev matches offset > 0 here, since both grow together
                            // within this buffer.
                            if(total != prev && offset > 0) {

                                writeChunk(buf, 0, offset, dest, force, checksum);

                            }
                            
                            return total;
                            
                        }

                        offset += read;
                        spc -= read;
                        total += read;

                        // Filling continues while space remains and the source is ready; otherwise
                        // control falls through to the write.
                        if(ready == null || ready.isReady()) {

                            continue;
                            
                        }
                        
                    }
                    
                    // Reached when the buffer is full (spc is 0) or the source is not ready. The
                    // outer loop then starts the next buffer, which is the other one when chunked.
                    writeChunk(buf, 0, offset, dest, force, checksum);
                    break;
                
                }
                
            }

        }
        catch(AbortedException ex) {
            
            throw ex;
            
        }
        catch(IOException ex) {

            throw ex;

        }
        catch(Throwable ex) {

            throw new IOException(ex);

        }
        finally {
            
            if(async != null) {
                
                // Closes only the async wrapper created above. The caller's dest stays open. It
                // waits for the last chunk, so neither buffer goes back to the pool while written.
                async.closeTarget(false);
                
            }
            
            // Both buffers return to their pools on every exit path, only after the async wrapper
            // is done with them.
            releaseBuffer(source);

            if(buf2 != null) {
                
                releaseBuffer(buf2);

            }
        
        }
        
    }
    
    /**
     * Writes length bytes from index 0 of buf, then reports the same count to force and feeds the
     * same bytes to checksum, so both see only data that dest accepted without throwing.
     */
    private static void writeChunk(byte[] buf, int offset,
        int length, OutputStream dest, ForceRequest force, Checksum checksum) throws IOException
    {

        dest.write(buf, 0, length);
        
        if(force != null) {
            
            force.reportProgress(length);
            
        }
        
        if(checksum != null) {
            
            checksum.update(buf, 0, length);
            
        }
        
    }
    
    private static long copyDoubleBuffered(InputStream src, OutputStream dest, long length, long bufferSize, long maxLength, Condition2 cond, ForceRequest force, Checksum checksum) throws IOException {
        
        return copyLoop(src, dest, length, bufferSize, maxLength, cond, true, force, checksum);
        
    }
    
    /**
     * Returns the largest size class not above length, with 1,024 as the floor: 70,000 gives
     * 65,536, 0 or 500 give 1,024, and anything from 1,048,576 up gives 1,048,576. It computes a
     * size only and leaves the pools alone.
     */
    public static int bufferSizeFor(long length) {
        
        int i = 0;
        
        while(i < BUFFER_SIZES.length && length < BUFFER_SIZES[i]) {
            
            i++;
            
        }
        
        if(i == BUFFER_SIZES.length) {
            
            i = BUFFER_SIZES.length - 1;
            
        }
        
        return BUFFER_SIZES[i];
        
    }
    
    /**
     * length doubles as its own cap; the array comes from a pool and is meant to go back through
     * releaseBuffer.
     */
    public static byte[] allocateBuffer(long length) {
        
        return obtainPooledBuffer(length, length);
        
    }
    
    /**
     * Under the class lock, caps length at a positive maxLength, maps it to a size class as
     * bufferSizeFor does, creates the pool list on first use, and allocates a new array only when
     * that pool is empty. A length of 0 or less skips the search, so i stays 0 and a
     * 1,048,576-byte array is returned.
     */
    private static synchronized byte[] obtainPooledBuffer(long length, long maxLength) {
        
        if(maxLength > 0 && length > maxLength) {
            
            length = maxLength;
            
        }
        
        int i = 0;
        
        if(length > 0) {
            
            while(i < BUFFER_SIZES.length && length < BUFFER_SIZES[i]) {
                
                i++;
                
            }
            
            if(i == BUFFER_SIZES.length) {
                
                i = BUFFER_SIZES.length - 1;
                
            }
            
        }

        int size = BUFFER_SIZES[i];
        List list = bufferPools[i];
        
        if(list == null) {
            
            list = new LinkedList();
            bufferPools[i] = list;
            
        }
        
        if(list.size() == 0) {
            
            byte[] buf = new byte[size];
            list.add(buf);
            
        }
        
        return (byte[]) list.remove(0);
        
    }
    
    /**
     * The pool is found by exact array length, so buf must have one of the BUFFER_SIZES lengths
     * and its pool must already exist, as is the case for arrays from obtainPooledBuffer. An array
     * released twice sits in the pool twice and may later be handed to two callers at once.
     */
    public static synchronized void releaseBuffer(byte[] buf) {
        
        int i = 0;
        
        while(i < BUFFER_SIZES.length && buf.length != BUFFER_SIZES[i]) {
            
            i++;
            
        }

        List list = bufferPools[i];
        list.add(buf);
        
    }
    
    /**
     * How a copy to a file is forced to storage when done: contents only, or contents and
     * metadata.
     */
    public enum ForceToStorage {
        DATA, META_AND_DATA
    }

}
