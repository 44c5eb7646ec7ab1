package app.core;

import arc.file.matching.FileSystemCompiler;

/**
 * The profile's "file is directory": matches a folder. Unless consumed, the folder's children are
 * matched in turn.
 */
public final class ConstructEnd extends DirectoryArchiveTask {

	public ConstructEnd(String name) {
		super(name);
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) {
		return files.peek(0).isDirectory();
	}
}
