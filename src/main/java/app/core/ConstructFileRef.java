package app.core;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 * The profile's "file extension [literal] [case sensitive] EXT": matches a file with that
 * extension. Literally, EXT must be the text after the last dot; otherwise any of the name's
 * suffixes will do, so "gz" and "tar.gz" both match "a.tar.gz". Case is ignored unless "case
 * sensitive".
 */
public final class ConstructFileRef extends ArchiveTask {

	private String extension;
	private boolean literal;
	private boolean caseSensitiveMatch;

	public ConstructFileRef(String name, String extension, Boolean literal, Boolean caseSensitiveMatch) {
		super(name);
		this.extension = extension;
		this.literal = literal;
		this.caseSensitiveMatch = caseSensitiveMatch;
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) {
		File f = files.peek(0);
		return f.isFile() && ContentSearcher.hasExtension(f.getName(), extension, literal, caseSensitiveMatch);
	}
}
