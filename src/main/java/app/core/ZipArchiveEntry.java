/*
 * Adapts a ZipEntry to ArchiveEntry3. The directory flag, name and size come from the entry, and
 * the input stream is the one passed in at construction.
 */
package app.core;

import java.util.zip.ZipEntry;

/** An archive entry backed by a ZipEntry.
 */
final class ZipArchiveEntry implements ArchiveEntry3 {
	@Override
	public final boolean isDirectory() {
		return this.entry.isDirectory();
	}

	@Override
	public final String getName() {
		return this.entry.getName();
	}

	@Override
	public final String getPath() {
		// The path is always null.
		return null;
	}

	@Override
	public final long getSize() {
		// ZipEntry reports -1 when the size is unknown.
		return this.entry.getSize();
	}

	@Override
	public final SeekableInputStream getInputStream() {
		// Returns the stream given to the constructor, so every entry built with that stream
		// returns the same object.
		return this.archive;
	}

	public ZipArchiveEntry(ZipEntry e, SeekableInputStream s) {
		this.entry = e;
		this.archive = s;
	}

	private ZipEntry entry;
	private SeekableInputStream archive;
}
