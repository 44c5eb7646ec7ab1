package arc.file.vfs;

import app.core.ArchiveIterator;
import app.core.ArchiveOutput;
import app.core.MimeType;
import app.core.ParameterSet;
import app.core.SeekableInputStream;
import arc.parameter.ExInvalidParameterValue;
import arc.parameter.ExParameterNotFound;
import arc.parameter.ExUnexpectedParameter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Handler of one archive format, registered with the ArchiveRegistry: it names the file
 * extensions and MIME types it serves, and opens archives for reading and writing.
 */
public interface VirtualNode {

    /**
     * The file extensions of the format.
     */
    String[] getParameterNames();

    /**
     * The MIME types of the format; the first is the default.
     */
    String[] getOptionNames();

    boolean isContainer();

    ArchiveIterator createInputArchive(SeekableInputStream in, MimeType type, int role) throws IOException;

    ArchiveOutput createOutputArchive(OutputStream out, int level, String options, ParameterSet parameters)
            throws ExInvalidParameterValue, ExParameterNotFound, ExUnexpectedParameter, IOException;
}
