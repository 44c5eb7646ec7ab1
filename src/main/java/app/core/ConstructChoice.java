package app.core;

import arc.file.matching.FileSystemCompiler;

import java.io.IOException;
import java.util.List;

/**
 * The profile's "TERM or TERM": matches what any of the terms matches.
 */
public final class ConstructChoice extends ArchiveTask {

	private List terms;

	public ConstructChoice(String name, List terms) {
		super(name);
		this.terms = terms;
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) throws IOException {
		for (Object term : terms) {
			if (((ArchiveTask) term).visit(c, files)) {
				return true;
			}
		}
		return false;
	}
}
