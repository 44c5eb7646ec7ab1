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
	public boolean skipExisting = false;
	public String comment = null;
	public String owner = null;
	public Date createTime = null;
	public Date changeTime = null;
	/**
	 * Starts at -1, which is distinct from any real length of zero or more.
	 */
	public long size = -1;

	public ChunkProcessor chunkProcessor = null;
	public ArchiveOptions spec = null;
	public XmlElement startReply = null;
	public Collection metaNodes = null;
	public Collection licences = null;

	/**
	 * The time the file (or the newest file of an archive) was last modified.
	 */
	public Date modified = null;

	/**
	 * A copy to fill for one file; the collections and elements are shared with the original.
	 */
	public static ArchiveState cloneOf(ArchiveState state) {
		ArchiveState copy = new ArchiveState();
		copy.name = state.name;
		copy.label = state.label;
		copy.description = state.description;
		copy.skipExisting = state.skipExisting;
		copy.comment = state.comment;
		copy.owner = state.owner;
		copy.createTime = state.createTime;
		copy.changeTime = state.changeTime;
		copy.size = state.size;
		copy.chunkProcessor = state.chunkProcessor;
		copy.spec = state.spec;
		copy.startReply = state.startReply;
		copy.metaNodes = state.metaNodes;
		copy.licences = state.licences;
		copy.modified = state.modified;
		return copy;
	}

}
