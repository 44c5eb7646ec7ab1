/*
 * Describes content that can be sent as one item: its entries, its length, the file it comes from,
 * and a write method that streams it to an OutputStream. The boolean result of write is defined by
 * implementations.
 */
package app.core;

import arc.archive.ArchiveRegistry.ExNotAnArchive;
import arc.archive.ArchiveXmlOutput.ExInvalidType;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.parameter.ExInvalidParameterValue;
import arc.parameter.ExParameterNotFound;
import arc.parameter.ExUnexpectedParameter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public interface ArchiveSource {

	List getEntries();

	long getLength();

	boolean write(OutputStream os) throws ExNotAnArchive,
			ExInvalidType, ExTerminated, ExInvalidParameterValue,
			ExParameterNotFound, ExUnexpectedParameter, IOException,
			InterruptedException;

	File getFile();

}
