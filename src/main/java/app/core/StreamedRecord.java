package app.core;

import arc.archive.ArchiveRegistry;
import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;
import arc.parameter.ExInvalidParameterValue;
import arc.parameter.ExParameterNotFound;
import arc.parameter.ExUnexpectedParameter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A content input of a service call whose bytes are written by writeTo while the request is sent,
 * instead of being read from a stream.
 */
public abstract class StreamedRecord extends NamedStream implements ContentWriter {

    private long size;

    /**
     * size is -1 when it is only known once written. label names the request the content belongs
     * to; it is not sent.
     */
    public StreamedRecord(String type, String description, String source, long size, String label) {
        setStream(type, null, source);
        this.description = description;
        this.size = size;
    }

    @Override
    public long getSize() {
        return size;
    }

    public abstract void writeTo(OutputStream out, Condition2 condition)
            throws ArchiveRegistry.ExNotAnArchive, ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated,
            ExInvalidParameterValue, ExParameterNotFound, ExUnexpectedParameter, IOException, InterruptedException;

    @Override
    public final long write(OutputStream out, Condition2 condition)
            throws ArchiveRegistry.ExNotAnArchive, ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated,
            ExInvalidParameterValue, ExParameterNotFound, ExUnexpectedParameter, IOException, InterruptedException {
        // the writer closes what it writes to, which must not close the connection
        writeTo(new HttpTransport.Unclosed(out), condition);
        return size;
    }
}
