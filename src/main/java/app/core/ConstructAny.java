package app.core;

import arc.file.matching.FileSystemCompiler;

/**
 * The profile's "file is file": matches a plain file.
 */
public final class ConstructAny extends ArchiveTask {

	public ConstructAny(String name) {
		super(name);
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) {
		return files.peek(0).isFile();
	}
}
