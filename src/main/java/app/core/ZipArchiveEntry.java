package app.core;

import java.util.zip.ZipEntry;

/** An archive entry backed by a ZipEntry.
 */
final class ZipArchiveEntry implements ArchiveEntry3 {
	@Override
	public final boolean isDirectory2() {
		return this.entry.isDirectory();
	}

	@Override
	public final String getName2() {
		return this.entry.getName();
	}

	@Override
	public final String getLinkName() {
		// Always null; zip entries here carry no link target.
		return null;
	}

	@Override
	public final long getSize() {
		// ZipEntry reports -1 when the size is unknown, and that value is passed through.
		return this.entry.getSize();
	}

	@Override
	public final SeekableInputStream getSource() {
		return this.archive;
	}

	public ZipArchiveEntry(ZipEntry e, SeekableInputStream s) {
		this.entry = e;
		this.archive = s;
	}

	private ZipEntry entry;
	private SeekableInputStream archive;
}
