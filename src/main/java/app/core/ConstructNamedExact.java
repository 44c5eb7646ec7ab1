package app.core;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.util.regex.Pattern;

/**
 * The profile's "file name pattern [ignore case] REGEX": matches a file or folder (type 3; 1 is
 * files only, 2 folders only) whose whole name matches the regular expression.
 */
public final class ConstructNamedExact extends ArchiveTask {

	private int type;
	private String pattern;
	private Pattern compiled;
	/**
	 * Set by "ignore case".
	 */
	public boolean exact;

	public ConstructNamedExact(String name, int type, String pattern) {
		super(name);
		this.type = type;
		this.pattern = pattern;
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) {
		if (compiled == null) {
			compiled = exact ? Pattern.compile(pattern, Pattern.CASE_INSENSITIVE) : Pattern.compile(pattern);
		}
		File f = files.peek(0);
		return ConstructReference.isOfType(f, type) && compiled.matcher(f.getName()).matches();
	}
}
