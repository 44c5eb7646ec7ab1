/*
 * Packages every argument of one archive-writing job so it can be run later through the CompileJob
 * interface. When run is called, the values are passed unchanged to
 * FileSystemCompiler.writeArchiveFor.
 */
package app.core;

import arc.exception.TransientFailure;
import arc.file.matching.FileSystemCompiler;
import arc.mf.client.util.CsumMismatchException;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.util.List;

public final class CompileTask implements CompileJob {
	private FileSystemCompiler compiler;
	private String label;
	private ArchiveTask construct;
	private ArchiveState mode;
	private List paths;
	private int depth;
	private EntryHandler filter;
	private boolean verbose;
	private boolean strict;
	private FileTaskListener options;
    
	
	/**
	 * Only references are stored, so the paths list is the caller's own list and any later change
	 * to it is seen when run executes.
	 */
	public CompileTask(FileSystemCompiler compiler, ArchiveTask construct, String label, ArchiveState mode, List paths, int depth, EntryHandler filter, FileTaskListener options, boolean verbose, boolean strict) {
		this.compiler = compiler;
		this.construct = construct;
		this.label = label;
		this.paths = paths;
		this.depth = depth;
		this.filter = filter;
		this.options = options;
		this.mode = mode;
		this.verbose = verbose;
		this.strict = strict;
    }
	@Override
	public final void run() throws TransientFailure, CsumMismatchException, XmlDoc.ExInvalidPathSyntax,
			XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {
		// Arguments are passed in the same order the constructor takes them. Every checked
		// exception from writeArchiveFor leaves run unchanged.
		FileSystemCompiler.writeArchiveFor(compiler, construct, label, mode, paths, depth, filter, options, verbose, strict);
	}
}
