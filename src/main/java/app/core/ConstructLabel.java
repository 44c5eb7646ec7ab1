package app.core;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.io.IOException;

/**
 * The profile's "directory contains construct NAME": matches a folder holding something that the
 * named construct matches. Unless consumed, the folder's children are matched in turn.
 */
public final class ConstructLabel extends DirectoryArchiveTask {

	private ArchiveTask construct;

	public ConstructLabel(String name, ArchiveTask construct) {
		super(name);
		this.construct = construct;
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) throws IOException {
		File f = files.peek(0);
		if (!f.isDirectory()) {
			return false;
		}
		for (FileCursor children = new FileListCursor(f); children.hasRemaining(); children.next()) {
			if (construct.visit(c, children)) {
				return true;
			}
		}
		return false;
	}
}
