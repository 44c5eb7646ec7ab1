package app.core;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 * The profile's "file name [ignore case] NAME": matches a file or folder (type 3; 1 is files
 * only, 2 folders only) with that name.
 */
public final class ConstructNamed extends ArchiveTask {

	private int type;
	private String value;
	/**
	 * Set by "ignore case".
	 */
	public boolean exact;

	public ConstructNamed(String name, int type, String value) {
		super(name);
		this.type = type;
		this.value = value;
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) {
		File f = files.peek(0);
		return ConstructReference.isOfType(f, type) && (exact ? f.getName().equalsIgnoreCase(value) : f.getName().equals(value));
	}
}
