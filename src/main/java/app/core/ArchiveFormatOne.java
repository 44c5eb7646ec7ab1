package app.core;

import arc.archive.ArchiveRegistry;
import arc.file.vfs.VirtualNode;
import arc.parameter.ExInvalidParameterValue;
import arc.parameter.ExParameterNotFound;
import arc.parameter.ExUnexpectedParameter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The ZIP archive format.
 */
public final class ArchiveFormatOne implements VirtualNode {

    private static String[] EXTENSIONS = new String[]{
        "zip"
    };
    private static String[] MIME_TYPES = new String[]{
        "application/zip",
        "application/x-zip",
        "application/x-zip-compressed"};
    private ParameterValidator options = compressionOptions();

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
        return new ZipArchiveReader(in, role);
    }

    @Override
    public final ArchiveOutput createOutputArchive(OutputStream stream, int level, String options, ParameterSet parameters) throws ExInvalidParameterValue, ExParameterNotFound, ExUnexpectedParameter, IOException {
        return new ZipWriter(stream, compressionLevel(this.options, level, parameters));
    }

    @Override
    public final boolean isContainer() {
        return false;
    }

    /**
     * The single option of the compressing formats: the compression level, 0..9.
     */
    static ParameterValidator compressionOptions() {
        ParameterValidator options = new ParameterValidator();
        options.addParameter(new Parameter(ArchiveRegistry.COMPRESSION_LEVEL_KEY, new IntegerType(0, 9, 10), "Compression level. 0 is for no compression and 9 is the maximum", false));
        return options;
    }

    /**
     * As for JarFormat: a non-zero level wins; at 0 the compression-level parameter, if any, is
     * used.
     */
    static int compressionLevel(ParameterValidator options, int level, ParameterSet parameters) throws ExInvalidParameterValue, ExParameterNotFound, ExUnexpectedParameter {
        if (parameters != null) {
            ParameterValidator.validate(options, parameters);
            if (level == 0) {
                level = Math.max(parameters.getInt(ArchiveRegistry.COMPRESSION_LEVEL_KEY, 0), 0);
            }
        }
        return level;
    }
}
