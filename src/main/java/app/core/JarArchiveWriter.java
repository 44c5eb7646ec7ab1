/*
 * Writes archive entries into a JAR stream wrapped around the caller's output stream, with the
 * compression level fixed at construction. Every entry gets the same timestamp, taken once when
 * the writer is built. Callers call putEntry, write the data to getOutputStream, then call
 * closeEntry, and call close once at the end, which also closes the wrapped stream.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public final class JarArchiveWriter extends ArchiveOutput {

    private JarOutputStream jarOut;
    private Date entryTime;

    public JarArchiveWriter(OutputStream out, int defaultLevel) throws IOException {
        super();
        JarOutputStream jarOutputStream = new JarOutputStream(out);
        this.jarOut = jarOutputStream;
        JarOutputStream jarOutputStream0 = this.jarOut;
        int i = defaultLevel;
        jarOutputStream0.setLevel(i);
        Date date = TimeUtil.currentDate();
        this.entryTime = date;
    }

    @Override
    public final void close() throws IOException {
        JarOutputStream jarOutputStream = this.jarOut;
        jarOutputStream.close();
    }

    @Override
    public final void closeEntry() throws IOException {
        this.jarOut.closeEntry();
    }

    @Override
    public final void putEntry(String entryType, String path, long size) throws IOException {
        String string = path;
        JarEntry je = new JarEntry(string);
        je.setTime(this.entryTime.getTime());
        // A size of -1 or less means unknown, so the size is left unset and the JAR stream works
        // it out from the data written.
        if (size > -1L) {
            je.setSize(size);
        }
        this.jarOut.putNextEntry(je);
    }

    @Override
    public final OutputStream getOutputStream() {
        return this.jarOut;
    }
}
