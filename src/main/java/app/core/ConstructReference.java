package app.core;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 * The profile's "directory contains [file | directory] NAME": matches a folder holding a file
 * (type 1), a folder (type 2) or either (type 3) of that name. Unless consumed, the folder's
 * children are matched in turn.
 */
public final class ConstructReference extends DirectoryArchiveTask {

	private int type;
	private String target;

	public ConstructReference(String name, int type, String target) {
		super(name);
		this.type = type;
		this.target = target;
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) {
		File f = files.peek(0);
		return f.isDirectory() && isOfType(new File(f, target), type);
	}

	/**
	 * Whether f exists as a file (type 1), a folder (type 2) or either (type 3).
	 */
	static boolean isOfType(File f, int type) {
		switch (type) {
			case 1: return f.isFile();
			case 2: return f.isDirectory();
			default: return f.exists();
		}
	}
}
