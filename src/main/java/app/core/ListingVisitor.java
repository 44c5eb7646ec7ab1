/*
 * Tree visitor that prints one line per archive entry to standard output, built from its path,
 * byte count, formatted size and name. It also counts entries and sums their sizes in public
 * fields.
 */
package app.core;

import arc.archive.ListingFormat;
import arc.file.vfs.VirtualTreeVisitor;

public final class ListingVisitor implements VirtualTreeVisitor {
	public long entryCount;
	public long totalBytes;
	
	private ListingVisitor() {
	}
	
	public ListingVisitor(final byte ignored) {
		this();
	}
	
	@Override
	public final boolean visit(final ArchiveEntry2 e) {
		String text = "";
		text = ListingFormat.appendColumn(text, e.getPath(), 32);
		text = ListingFormat.appendColumn(text, ListingFormat.formatBytes(e.getSize()), 8);
		text = ListingFormat.appendColumn(text, ListingFormat.formatSize(e.getSize()), 10);
		text = text + e.getName();
		System.out.println(text);
		++this.entryCount;
		this.totalBytes += e.getSize();
		return true;
	}
}
