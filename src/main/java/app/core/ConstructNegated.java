package app.core;

import arc.file.matching.FileSystemCompiler;

import java.io.IOException;

/**
 * The profile's "not ( TERM )", and "match not { ... }": matches what the term does not.
 */
public final class ConstructNegated extends ArchiveTask {

	private ArchiveTask term;

	public ConstructNegated(ArchiveTask term) {
		super(null);
		this.term = term;
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) throws IOException {
		return !term.visit(c, files);
	}
}
