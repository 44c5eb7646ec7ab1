package arc.archive;

import app.core.ArchiveOutput;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output archive that accepts only the "xml" data format.
 */

public final class ArchiveXmlOutput extends ArchiveOutput {

    private OutputStream stream;

    public ArchiveXmlOutput(OutputStream stream) {
        this.stream = stream;
    }

    /**
     * Flushes and closes the underlying stream.
     * 
     * @throws IOException if failure encountered writing to the stream
     */

    @Override
    public final void finish() throws IOException {
        stream.flush();
        stream.close();
    }

    /**
     * Check the format of a data file.
     * 
     * @param dataFormat identifies the data format required (must be "xml")
     * @param dataSpecifier additional information about the data
     * @param reserveFreeSpace the size of the data
     * @throws ArchiveXmlOutput.ExInvalidType If the specified dataFormat is not "xml"
     */

    @Override
    public final void checkFormat(String dataFormat, String dataSpecifier, long reserveFreeSpace)
            throws ArchiveXmlOutput.ExInvalidType {
        // The comparison ignores case, so "XML" is accepted; a null dataFormat throws
        // NullPointerException, and the other arguments are not checked.
        if (!dataFormat.equalsIgnoreCase("xml")) {
            throw new ArchiveXmlOutput.ExInvalidType(dataFormat);
        }
    }

    @Override
    public final OutputStream getOutputStream() {
        return stream;
    }

    /**
     * The data format given was not "xml".
     */
    public static class ExInvalidType extends Exception {

        public ExInvalidType(String dataFormat) {
            super("Invalid data format '" + dataFormat + "': expected 'xml'");
        }
    }
}
