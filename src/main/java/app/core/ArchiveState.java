package app.core;

import java.util.Collection;
import java.util.Date;

/**
 * Per-file holder that populateState fills through the task's metadata.
 */
public final class ArchiveState {

	public String name = null;
	public String label = null;
	public String description = null;
	public boolean modified = false;
	public String comment = null;
	public String owner = null;
	public Date lastModified = null;
	public Date accessed = null;
	/**
	 * Starts at -1, which is distinct from any real length of zero or more.
	 */
	public long size = -1;

	public ChunkProcessor chunker = null;
	public ArchiveOptions spec = null;
	public XmlElement metadata = null;
	public Collection identities = null;
	public Collection certificates = null;

}
