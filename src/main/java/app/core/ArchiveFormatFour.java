package app.core;

import arc.file.vfs.VirtualNode;
import arc.parameter.ExInvalidParameterValue;
import arc.parameter.ExParameterNotFound;
import arc.parameter.ExUnexpectedParameter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The AAR archive format. Reads versions 2 (ArchiveReader2) and 3 (ArchiveArcInput), told apart
 * by the int after the magic number; writes version 3 (ArchiveWriter4), which streams.
 */
public final class ArchiveFormatFour implements VirtualNode {

    private static String[] EXTENSIONS = new String[]{
        "aar"
    };
    private static String[] MIME_TYPES = new String[]{
        "application/arc-archive"};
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
        byte[] header = new byte[12];
        Utils.readFully(in, header);
        if (ByteCodec.readLong(header, 0) != 132623518077183L) {
            throw new IOException("Not an AAR archive. Invalid magic number");
        }
        int version = ByteCodec.readInt(header, 8);
        // Both readers take the input positioned after the magic number and version.
        if (version == 2) {
            return new ArchiveReader2(in, 2, false);
        } else if (version == 3) {
            return new ArchiveArcInput(in, true);
        }
        throw new IOException("AAR version " + version + " is not supported. Expected 2 or 3");
    }

    @Override
    public final ArchiveOutput createOutputArchive(OutputStream stream, int level, String options, ParameterSet parameters) throws ExInvalidParameterValue, ExParameterNotFound, ExUnexpectedParameter, IOException {
        return new ArchiveWriter4(stream, ArchiveFormatOne.compressionLevel(this.options, level, parameters), false);
    }

    @Override
    public final boolean isContainer() {
        return false;
    }
}
