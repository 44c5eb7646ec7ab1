package app.core;

import arc.archive.ArchiveRegistry;
import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 * The profile's "file is archive": matches a file whose extension (the text after its last dot)
 * names a registered archive format.
 */
public final class ConstructStart extends ArchiveTask {

	public ConstructStart(String name) {
		super(name);
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) {
		File f = files.peek(0);
		int dot = f.getName().lastIndexOf('.');
		return f.isFile() && dot != -1 && ArchiveRegistry.findNodeByExtension(f.getName().substring(dot + 1)) != null;
	}
}
