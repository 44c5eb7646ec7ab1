package app.core;

import java.io.File;
import java.io.FilenameFilter;

final class PartFileFilter implements FilenameFilter {

	private String prefix;

	PartFileFilter(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public final boolean accept(File dir, String name) {

		// Accepts only names whose text after the prefix passes Utils.isDecimal.
		// PartNumberComparator relies on this when it parses that text.
		if (!name.startsWith(prefix)) {
			return false;
		}
		String remainder = name.substring(prefix.length());
		if (!Utils.isDecimal(remainder)) {
			return false;
		}
		return true;
	}

}
