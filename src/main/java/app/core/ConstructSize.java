package app.core;

import arc.file.matching.FileSystemCompiler;

/**
 * The profile's "file depth OP N": matches a file or folder by how many folders down from the
 * compiler's base folder it is (the base is at depth 0, its children at 1). The operators are 1
 * "=", 2 "&gt;", 3 "&gt;=", 4 "&lt;" and 5 "&lt;=".
 */
public final class ConstructSize extends ArchiveTask {

	private int value;
	private int op;

	public ConstructSize(String name, int value, int op) {
		super(name);
		this.value = value;
		this.op = op;
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) {
		String path = FileUtils.getNormalizedPath(files.peek(0));
		String base = FileUtils.getNormalizedPath(c.baseDir);
		int depth = 0;
		if (base != null && path.startsWith(base + "/")) {
			depth = path.substring(base.length() + 1).split("/").length;
		}
		switch (op) {
			case 1: return depth == value;
			case 2: return depth > value;
			case 3: return depth >= value;
			case 4: return depth < value;
			default: return depth <= value;
		}
	}
}
