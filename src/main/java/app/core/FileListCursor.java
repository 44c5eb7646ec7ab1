/*
 * Array-backed FileCursor. A position index moves forward, and a list of array indices records
 * entries marked visited so that next and hasRemaining skip them.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FileListCursor implements FileCursor, Cloneable {

	private int index;
	private File[] files;
	private List visited;

	public FileListCursor(File dir) throws IOException {
		this.index = 0;
		// A null listing becomes an IOException, so the rest of the class can assume files is
		// never null.
		this.files = FileUtils.listChildren(dir);
		if (this.files == null) {
			throw new IOException(
					"Could read directory (unspecified I/O error has occurred): "
							+ dir);
		}
		this.visited = new ArrayList();
		// Children are sorted by name so that the walk order does not depend on the order in which
		// the file system lists them.
		Arrays.sort(this.files, 0, this.files.length, new NameComparator(this));

	}

	/**
	 * Cursor over the given files, in the order given.
	 */
	public FileListCursor(File[] files) {
		// index starts at 0 by default.
		this.files = files;
		this.visited = new ArrayList();
	}

	@Override
	public final File peek(int offset) {

		// The offset is counted from the current position and ignores visited marks. Past the end
		// it returns null.
		int idx = this.index + offset;
		if (idx < this.files.length) {
			return this.files[idx];
		}
		return null;
	}

	public final boolean hasRemaining() {

		for (int i = this.index; i < this.files.length; ++i) {
			// visited holds Integer indices, and i is autoboxed for the lookup.
			if (this.visited.contains(i)) {
				continue;
			}
			return true;
		}
		return false;
	}

	@Override
	public final File next() {

		// Visited entries are consumed silently. Once the array is exhausted, index stays at
		// length and the method returns null.
		while (this.index < this.files.length) {
			File file = this.files[this.index++];
			if (!isVisited(file)) {
				return file;
			}
		}
		return null;
	}

	public final boolean isVisited(File file) {

		// Every index holding an equal file is checked, so duplicates count as visited if any of
		// them is marked.
		for (int i = 0; i < this.files.length; ++i) {
			if (this.files[i].equals(file)) {
				if (this.visited.contains(i)) {
					return true;
				}
			}
		}
		return false;
	}

	public final void markVisited(File file) {

		// Only the first equal entry is marked, and marking twice adds nothing.
		for (int i = 0; i < this.files.length; ++i) {
			if (this.files[i].equals(file)) {
				int idx = i;
				if (!this.visited.contains(idx)) {
					this.visited.add(idx);
				}
				break;
			}
		}
	}

	@Override
	public final void append(File file) {

		// The array grows by one on each call, so appending n files copies the array n times.
		File[] files2 = new File[this.files.length + 1];
		files2[this.files.length] = file;
		System.arraycopy(this.files, 0, files2, 0, this.files.length);
		this.files = files2;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {

		// The copy is shallow: the visited list is shared with the original, and the array stays
		// shared until either cursor appends.
		return super.clone();
	}

}
