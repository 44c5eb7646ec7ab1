/*
 * Streams the content of one ArchiveSource as a record. ImportTask.handle adds it to a
 * ServiceRequest's inputTickets when the entry's content is sent with that request.
 */
package app.core;

import arc.archive.ArchiveRegistry;
import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;
import arc.parameter.ExInvalidParameterValue;
import arc.parameter.ExParameterNotFound;
import arc.parameter.ExUnexpectedParameter;

import java.io.IOException;
import java.io.OutputStream;

final class ImportEntry extends StreamedRecord {
    private ArchiveSource source;

    /**
     * Creates the record for the content of the given source.
     *
     * @throws IOException
     */
    ImportEntry(ImportTask theism,
                String name, String desc, String aDelta, long aSize,
                String aField, ArchiveSource aSource) throws IOException {
        // The superclass gets a null description, and handle then sets it to the request label.
        super(name, null, aDelta, aSize, aField);

        source = aSource;
    }

    /**
     * Writes the content of the source to the output stream.
     */
    @Override
    public final void writeTo(OutputStream aOutput, Condition2 aCondition)
            throws ArchiveRegistry.ExNotAnArchive, ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated,
                ExInvalidParameterValue, ExParameterNotFound, ExUnexpectedParameter,
                IOException, InterruptedException {
        // The whole source is written, whatever aCondition holds.
        source.write(aOutput);
    }
}
