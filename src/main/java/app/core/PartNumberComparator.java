/*
 * Orders part files by the number after the shared prefix, not by the text of their names.
 */
package app.core;

import java.io.File;
import java.util.Comparator;

final class PartNumberComparator implements Comparator {

	private String prefix;

	PartNumberComparator(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public final int compare(Object obj1, Object obj2) {

		File file1 = (File) obj1;
		File file2 = (File) obj2;
		String suffix1 = file1.getName().substring(prefix.length());
		String suffix2 = file2.getName().substring(prefix.length());
		// For example, .part.2 against .part.10 gives 2 − 10 = −8, so part 2 sorts first. This
		// relies on PartFileFilter having admitted only decimal suffixes.
		return Integer.parseInt(suffix1) - Integer.parseInt(suffix2);
	}

};
