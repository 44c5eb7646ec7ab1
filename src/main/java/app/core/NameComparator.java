/*
 * Orders files by name alone with String.compareTo, so the order is case-sensitive and follows
 * UTF-16 code units, not the locale.
 */
package app.core;

import java.io.File;
import java.util.Comparator;

final class NameComparator implements Comparator {

	NameComparator(FileListCursor cursor) {
	}

	@Override
	public final int compare(Object obj1, Object obj2) {

		File file1 = (File) obj1;
		File file2 = (File) obj2;
		return file1.getName().compareTo(file2.getName());
	}

};
