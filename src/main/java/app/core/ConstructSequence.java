package app.core;

import arc.file.matching.FileSystemCompiler;

import java.io.IOException;
import java.util.List;

/**
 * The profile's "TERM and TERM": matches what every term matches.
 */
public final class ConstructSequence extends ArchiveTask {

	private List terms;

	public ConstructSequence(String name, List terms) {
		super(name);
		this.terms = terms;
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) throws IOException {
		for (Object term : terms) {
			if (!((ArchiveTask) term).visit(c, files)) {
				return false;
			}
		}
		return true;
	}
}
