package app.core;

import arc.file.vfs.VirtualNode;
import arc.parameter.ExInvalidParameterValue;
import arc.parameter.ExParameterNotFound;
import arc.parameter.ExUnexpectedParameter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * The TAR archive format (uncompressed; its reader and writer also serve TAR.GZ).
 */
public final class ArchiveFormatTwo implements VirtualNode {

    private static String[] EXTENSIONS = new String[]{
        "tar"
    };
    private static String[] MIME_TYPES = new String[]{
        "application/x-tar"};

    @Override
    public final String[] getParameterNames() {
        return EXTENSIONS;
    }

    @Override
    public final String[] getOptionNames() {
        return MIME_TYPES;
    }

    @Override
    public final ArchiveIterator createInputArchive(SeekableInputStream in, MimeType mt, int role) throws IOException {
        return new TarReader(in, false);
    }

    /**
     * TAR does not compress: no parameters are taken and the level is ignored.
     */
    @Override
    public final ArchiveOutput createOutputArchive(OutputStream stream, int level, String options, ParameterSet parameters) throws ExInvalidParameterValue, ExParameterNotFound, ExUnexpectedParameter, IOException {
        ParameterValidator.validate(null, parameters);
        return new TarWriter(stream, -1);
    }

    @Override
    public final boolean isContainer() {
        return false;
    }

    /**
     * Reads the entries of a tar stream, gunzipped first when asked.
     */
    static final class TarReader extends ArchiveIterator {

        private SeekableInputStream source;
        private boolean gzip;
        private TarArchiveInputStream tar;

        TarReader(SeekableInputStream source, boolean gzip) throws IOException {
            this.source = source;
            this.gzip = gzip;
            open();
        }

        private void open() throws IOException {
            InputStream in = new BufferedInputStream(source, 262144);
            tar = new TarArchiveInputStream(gzip ? new GZIPInputStream(in) : in);
        }

        @Override
        public final boolean reset() throws IOException {
            if (!source.isRandomAccess()) {
                return false;
            }
            source.seek(0L);
            open();
            setPosition(0L);
            return true;
        }

        @Override
        public final ArchiveEntry3 readEntry(boolean resolve) throws IOException {
            TarArchiveEntry entry = tar.getNextEntry();
            if (entry == null) {
                return null;
            }
            SeekableInputStream content = new SizedInputStream(new StreamWrapper(tar), entry.getSize());
            return new TarEntry(entry.getName(), null, entry.isDirectory(), content, entry.getSize());
        }

        @Override
        public final void close() throws IOException {
            // Also closes the source.
            tar.close();
        }
    }

    /**
     * Writes a tar stream, gzipped at the given level unless it is negative. Tar records the size
     * of each entry before its data, so the size must be known.
     */
    static final class TarWriter extends ArchiveOutput {

        private TarArchiveOutputStream tar;

        TarWriter(OutputStream out, int level) throws IOException {
            OutputStream os = new BufferedOutputStream(out, 262144);
            if (level >= 0) {
                os = new GZIPOutputStream(os, 65536) {
                    {
                        def.setLevel(level);
                    }
                };
            }
            tar = new TarArchiveOutputStream(os);
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            tar.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
        }

        @Override
        public final void putEntry(String type, String name, long size) throws IOException {
            TarArchiveEntry entry = new TarArchiveEntry(name);
            if (!entry.isDirectory()) {
                if (size < 0) {
                    throw new IOException("Tar archives need the size of each entry. Cannot add " + name);
                }
                entry.setSize(size);
            }
            tar.putArchiveEntry(entry);
        }

        @Override
        public final void closeEntry() throws IOException {
            tar.closeArchiveEntry();
        }

        @Override
        public final OutputStream getOutputStream() {
            // The whole archive stream: closing it ends the archive.
            return tar;
        }

        @Override
        public final void close() throws IOException {
            tar.finish();
            tar.close();
        }
    }
}
