/*
 * Writes archive entries into a ZIP stream with a 256 KiB buffer, stamping every entry with the
 * time taken at construction. Callers put an entry, write its bytes through getOutputStream, then
 * close the entry. close finishes the archive, and calls after that do nothing.
 */
package app.core;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipWriter extends ArchiveOutput {

    private ZipOutputStream zip;
    private Date time;

    public ZipWriter(OutputStream output, int level) {
        zip = new ZipOutputStream(new BufferedOutputStream(output, 0x40000));
        zip.setLevel(level);
        time = TimeUtil.currentDate();
    }

    @Override
    final
    public void close() throws IOException {
        if (zip != null) {
            zip.finish();
            zip.close();
            zip = null;
        }
    }

    @Override
    final
    public void closeEntry() throws IOException {
        zip.closeEntry();
    }

    @Override
    final
    public void putEntry(String prefix, String name, long size) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(time.getTime());
        // A negative size leaves the size unset, for ZipOutputStream to record once the data is
        // written.
        if (size > -1) entry.setSize(size);
        zip.putNextEntry(entry);
    }

    @Override
    final
    public OutputStream getOutputStream() {
        return zip;
    }
}
