package app.core;

import arc.file.vfs.VirtualNode;
import arc.parameter.ExInvalidParameterValue;
import arc.parameter.ExParameterNotFound;
import arc.parameter.ExUnexpectedParameter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The TAR.GZ archive format: a tar stream compressed with gzip. ArchiveRegistry.openArchive
 * finds it by the "gz" extension of "x.tar.gz".
 */
public final class ArchiveFormatThree implements VirtualNode {

    private static String[] EXTENSIONS = new String[]{
        "gz",
        "tgz"
    };
    private static String[] MIME_TYPES = new String[]{
        "application/x-gzip",
        "application/gzip",
        "application/x-compressed-tar"};
    private ParameterValidator options = ArchiveFormatOne.compressionOptions();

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
        return new ArchiveFormatTwo.TarReader(in, true);
    }

    @Override
    public final ArchiveOutput createOutputArchive(OutputStream stream, int level, String options, ParameterSet parameters) throws ExInvalidParameterValue, ExParameterNotFound, ExUnexpectedParameter, IOException {
        return new ArchiveFormatTwo.TarWriter(stream, ArchiveFormatOne.compressionLevel(this.options, level, parameters));
    }

    @Override
    public final boolean isContainer() {
        return false;
    }
}
