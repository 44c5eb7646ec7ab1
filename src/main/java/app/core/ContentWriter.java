/*
 * Declares a writer that streams content into an output stream under a condition and returns a
 * long.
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

public abstract interface ContentWriter {
	/**
	 * Implementations may fail with archive, parameter, I/O or interruption errors, which callers
	 * must handle.
	 */
	public abstract long write(OutputStream out, Condition2 cond)
		throws ArchiveRegistry.ExNotAnArchive, ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated, ExInvalidParameterValue, ExParameterNotFound, ExUnexpectedParameter, IOException, InterruptedException;
}
