package app.core;

import arc.file.matching.FileSystemCompiler;

import java.io.IOException;

/**
 * The profile's "construct NAME" as a term: matches what the named construct matches, looked up
 * from the innermost profile out.
 */
public final class ConstructName extends ArchiveTask {

	private String construct;

	public ConstructName(String name, String construct) {
		super(name);
		this.construct = construct;
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) throws IOException {
		ArchiveTask found = c.findEntry(construct, c.constructStack.size() - 1);
		if (found == null) {
			throw new IOException("Construct '" + construct + "' is not defined");
		}
		return found.visit(c, files);
	}
}
