package app.core;

import arc.file.matching.ArchiveFormat;

/**
 * What the import does without a profile: whether content goes with the assets, whether empty
 * folders become namespaces (or archive entries), and, when the file or folder is sent as one
 * archive, its compression level (-1: not as an archive) and format.
 */
public final class DefaultImportOptions {

	public Boolean contentAnalysisEnabled = Boolean.TRUE;
	public boolean importEmptyFolders = false;
	public int compressionLevel = -1;
	public ArchiveFormat archiveFormat = ArchiveFormat.AAR;

	/**
	 * Starts from the values of defaults, when given.
	 */
	public DefaultImportOptions(DefaultImportOptions defaults) {
		if (defaults != null) {
			contentAnalysisEnabled = defaults.contentAnalysisEnabled;
			importEmptyFolders = defaults.importEmptyFolders;
			compressionLevel = defaults.compressionLevel;
			archiveFormat = defaults.archiveFormat;
		}
	}
}
