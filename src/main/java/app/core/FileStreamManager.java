/*
 * Receives file uploads as numbered streams. nextId reads a relative path from the packet, creates
 * the parent directories, opens the file under the base directory and hands back a new stream id.
 * accept writes each chunk at its own offset through the file channel, and release closes the file
 * and drops the id. The map of open files is guarded by synchronizing on the map, while the id
 * counter and the byte total are atomic, so different streams can be handled on different threads.
 * Checked IOExceptions are rethrown unchecked through sneakyThrow.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

// Accepts incoming chunks of file data and writes them to files.
public final class FileStreamManager implements PacketSink {
    /**
     * A public flag, read without synchronization; when it is set, every open and close is printed
     * to standard out.
     */
    public boolean debugEnabled;
    /**
     * incrementAndGet runs before the first use, so ids start at 1 and 0 is never handed out.
     */
    private AtomicLong nextStreamId = new AtomicLong(0);
    /**
     * Running total of chunk lengths across all streams, added as each chunk arrives.
     */
    private AtomicLong bytesWritten = new AtomicLong(0);
    private Map openFiles = new HashMap(); // stream id -> open file
    private File baseDirectory;

    public FileStreamManager(File baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    private void register(long streamId, File file, RandomAccessFile handle) {
        synchronized (openFiles) {
            openFiles.put(streamId, new OpenFile(file, handle));
        }
    }

    private OpenFile lookup(long streamId) {
        OpenFile result = null;
        synchronized (openFiles) {
            result = (OpenFile) openFiles.get(streamId);
        }
        return result;
    }

    private OpenFile unregister(long streamId) {
        OpenFile output = null;
        synchronized (openFiles) {
            output = (OpenFile) openFiles.remove(streamId);
        }
        return output;
    }

    @Override
    public final long nextId(PacketBuffer packet) {
        try {
            if (packet == null) {
                throw new IOException("Attempt to open file output stream without specifying the path");
            }
            String relativePath = packet.readString();
            File file = new File(baseDirectory, relativePath);
            // This must run before mkdirs and before the file is opened, so a path such as ../x is
            // rejected before anything is created outside the base.
            checkInsideBase(file, relativePath);
            file.getParentFile().mkdirs();
            if (debugEnabled) {
                System.out.println("Open: " + file);
            }
            // Mode rw creates the file when it is missing and keeps any existing contents, so a
            // file that already exists is overwritten in place rather than truncated.
            RandomAccessFile handle = new RandomAccessFile(file, "rw");
            long streamId = nextStreamId.incrementAndGet();
            register(streamId, file, handle);
            return streamId;
        } catch (IOException e) {
            throw sneakyThrow(e);
        } catch (Throwable e) {
            // Any other failure, such as a runtime exception from readString, is wrapped in an
            // IOException so callers only ever see one exception type.
            throw sneakyThrow(new IOException(e));
        }
    }

    @Override
    public final void accept(long streamId, Chunk chunk) {
        try {
            bytesWritten.addAndGet(chunk.length);
            OpenFile openFile = lookup(streamId);
            if (openFile == null) {
                throw new IOException("Invalid stream: " + streamId);
            }
            // Only the first length bytes of data are written. For example, a chunk with offset
            // 4096 and length 512 fills bytes 4096 to 4607, whatever the channel's current
            // position is.
            ByteBuffer bytBuf = ByteBuffer.wrap(chunk.data, 0, chunk.length);
            long startingPosition = chunk.offset;
            openFile.handle.getChannel().write(bytBuf, startingPosition);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void release(long streamId) throws IOException {
        // Removing the entry first means a second release of the same id fails with Invalid stream
        // instead of closing the file twice.
        OpenFile openFile = unregister(streamId);
        if (openFile == null) {
            throw new IOException("Invalid stream: " + streamId);
        }
        openFile.handle.close();
        if (debugEnabled) {
            // The size printed is the file's length on disk, not the sum of chunk lengths, so it
            // includes any contents the file already had.
            long bytesWritten = openFile.file.length();
            PrintStream out = System.out;
            out.println("Closed: " + (openFile.file) + ", transferred " + bytesWritten + " byte(s) [" + DataSizes.formatBytes(bytesWritten) + "]");
        }
    }

    // Ensures the file resolves to a location below the base directory.
    private void checkInsideBase(File file, String relativePath) throws IOException {
        // A null base means the process's working directory. Both paths are made canonical so that
        // .. segments and symbolic links are resolved before they are compared.
        File base = ((baseDirectory == null) ? new File("") : baseDirectory).getCanonicalFile();
        File target = file.getCanonicalFile();
        // Path.startsWith compares whole name elements, so a base of /data does not accept
        // /database/x, and a relative path that resolves to the base itself is refused.
        if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
            throw new IOException("Path is outside the base directory: " + relativePath);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown as it
        // is; the RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
