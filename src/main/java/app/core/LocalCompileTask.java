/*
 * Holds the arguments of one compile job that targets a single File rather than a list of paths
 * with a depth. When run, it hands them unchanged to FileSystemCompiler.compileFileFor.
 */
package app.core;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

public final class LocalCompileTask implements CompileJob {
	private FileSystemCompiler compiler;
	private String label;
	private ArchiveTask construct;
	private ArchiveState mode;
	private File target;
	private EntryHandler filter;
	private FileTaskListener options;
	private boolean verbose;
	private boolean strict;
    
	
	public LocalCompileTask(FileSystemCompiler compiler, ArchiveTask construct, String label, ArchiveState mode, File target, EntryHandler filter, FileTaskListener options, boolean verbose, boolean strict) {
		this.compiler = compiler;
		this.construct = construct;
		this.label = label;
		this.target = target;
		this.filter = filter;
		this.options = options;
		this.mode = mode;
		this.verbose = verbose;
		this.strict = strict;
    }
	@Override
	public final void run() {
		// run declares no checked exceptions.
		FileSystemCompiler.compileFileFor(compiler, construct, label, mode, target, filter, options, verbose, strict);
	}
}
