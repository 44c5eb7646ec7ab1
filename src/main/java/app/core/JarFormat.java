/*
 * Describes the JAR archive format to the archive framework. It reports the jar extension and the
 * JAR MIME types, opens input archives by wrapping the stream in a SocketStream, and writes output
 * through a JarArchiveWriter. The constructor registers the one compression-level parameter that
 * createOutputArchive validates supplied parameters against.
 */
package app.core;

import arc.archive.ArchiveRegistry;
import arc.file.vfs.VirtualNode;
import arc.parameter.ExInvalidParameterValue;
import arc.parameter.ExParameterNotFound;
import arc.parameter.ExUnexpectedParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public final class JarFormat implements VirtualNode {

    private static String[] EXTENSIONS = new String[]{
        "jar"
    };
    private static String[] MIME_TYPES = new String[]{
        "application/java-archive",
        "application/jar",
        "application/x-jar",};
    private ParameterValidator options = new ParameterValidator();

    @Override
    public final String[] getParameterNames() {
        // The extension list is returned under the parameter-name accessor, while getOptionNames
        // returns the MIME types.
        return EXTENSIONS;
    }

    @Override
    public final String[] getOptionNames() {
        return MIME_TYPES;
    }

    public JarFormat() {
        // Registers the compression-level key with an integer type bounded from 0 to 9.
        options.addParameter(new Parameter(ArchiveRegistry.COMPRESSION_LEVEL_KEY, new IntegerType(0, 9, 10), "Compression level. 0 is for no compression and 9 is the maximum", false));
    }

    @Override
    public final ArchiveIterator createInputArchive(SeekableInputStream iter, MimeType mt, int priorityLevel) throws IOException {
        return new SocketStream(iter, priorityLevel);
    }

    @Override
    public final ArchiveOutput createOutputArchive(OutputStream stream, int level, String options, ParameterSet parameters) throws ExInvalidParameterValue, ExParameterNotFound, ExUnexpectedParameter, IOException {
        Vector extra = null;
        // Without parameters, a default set with compression level 0 is built and validation is
        // skipped.
        if (parameters == null) {
            extra = new Vector();
            extra.add(new NameValuePair(ArchiveRegistry.COMPRESSION_LEVEL_KEY, "0"));
            parameters = new ParameterSet(extra);
        } else {
            ParameterValidator.validate(this.options, parameters);
        }
        // A nonzero level argument wins. Only a zero level is replaced by the parameter value, and
        // a missing (-1) or negative value falls back to 0.
        if (level == 0 && (level = parameters.getInt(ArchiveRegistry.COMPRESSION_LEVEL_KEY, -1)) < 0) {
            level = 0;
        }

        return new JarArchiveWriter(stream, level);
    }

    @Override
    public final boolean isContainer() {
        return false;
    }
}
