package app.core;

/**
 * What the server holds for an asset's content: the checksum (start) of its first end bytes, or,
 * with no content to compare, only whether the asset is there (active) and whether it is a link.
 */
final class Span {

	final boolean active;
	final boolean link;
	final long start;
	final long end;

	Span(long start, long end) {
		this.active = true;
		this.link = false;
		this.start = start;
		this.end = end;
	}

	Span(boolean active, boolean link) {
		this.active = active;
		this.link = link;
		this.start = 0;
		this.end = -1;
	}

	Span(boolean active) {
		this(active, false);
	}
}
