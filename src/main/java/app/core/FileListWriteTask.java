/*
 * Writes a list of files into one archive stream in the format named by the construct. write walks
 * the list in order and reports each entry as started. For each file the construct decides whether
 * to accept it, the compiler visits it, and its name is rewritten relative to the prefix and
 * optionally shortened before FileSystemCompiler adds it. The output archive is closed in every
 * case, including early return and exceptions.
 */
package app.core;

import arc.archive.ArchiveRegistry;
import arc.archive.ArchiveXmlOutput;
import arc.file.matching.ArchiveFormat;
import arc.file.matching.FileSystemCompiler;
import arc.parameter.ExInvalidParameterValue;
import arc.parameter.ExParameterNotFound;
import arc.parameter.ExUnexpectedParameter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public final class FileListWriteTask implements ArchiveSource {    
	private FileSystemCompiler compiler;
	private File file;
	private ArchiveTask construct;
	private List files;
	private int level;
	private String prefix;
	private String rootName;
	private FileTaskListener options;


	public FileListWriteTask(FileSystemCompiler compiler, File file, List files, ArchiveTask construct, int level, String prefix, FileTaskListener options, String rootName) {
		this.compiler = compiler;
		this.file = file;
		this.files = files;
		this.construct = construct;
		this.level = level;
		this.prefix = prefix;
		this.options = options;
		this.rootName = rootName;
    }

	@Override
	public final File getFile() {
		return file;
	}
	@Override
	public final List getEntries() {
		return files;
	}
    
	@Override
	public final boolean write(OutputStream ostream) throws ArchiveRegistry.ExNotAnArchive, ArchiveXmlOutput.ExInvalidType,
			FileSystemCompiler.ExTerminated, ExInvalidParameterValue, ExParameterNotFound, ExUnexpectedParameter,
			IOException, InterruptedException {
		String name;
		File file;
		int i;
		ArchiveFormat format = construct.format;
		// The archive type is chosen by the format's MIME type. level is passed through as given,
		// and the last argument is null.
		ArchiveOutput outArchive = ArchiveRegistry.createOutputArchive(ostream, format.mimeType, level, null);
	    try {
	    	for (i = 0; i < this.files.size(); i++) {
	    		file = (File)files.get(i);    	    
	            name = FileUtils.getNormalizedPath(file);
	            // Directories and other non-regular files are announced with size 0.
	            long size = file.isFile()? FileUtils.getFileLength(file) : 0;
	    		// Every file is announced before the accept check, so rejected files are reported
	    		// as started too.
	    		FileSystemCompiler.notifyEntryStartedFor(compiler, construct, name, size);
	    		/**
	    		 * Has a file filter been set on the contruct? if so, then invoke it to see if this file is accepted.
	    		 */
	    		if (construct.accepts(compiler, file)) {
	    			// A false result from visitTree stops the whole write and returns false. The
	    			// finally block still closes the archive, so entries already added stay in it.
	    			if (!compiler.visitTree(construct, file)) {
						return false;
	    			}
	    			/**
	    			 * Update the filename in the archive file such that the source directory is stripped and replaced with the required prefix. 
	    			 */
    				name = FileSystemCompiler.parentRelativePath(compiler, prefix, name);
    				// ===========================================
    				// Strip off the required number of components
    				// ===========================================
	            	if (construct.limit < Integer.MAX_VALUE) {
						// Directories are cut with limit - 1 and files with limit. For example,
						// with limit 3 a directory passes 2 and a file passes 3.
						name = file.isDirectory()? PathUtil.truncate(name, "/", construct.limit - 1) : PathUtil.truncate(name, "/", construct.limit);
	            	}
	    			FileSystemCompiler.addToArchiveFor(compiler, construct, options, outArchive, name, file, rootName);
	    			// The completed counter rises only for accepted entries.
	    			FileSystemCompiler.incrementCompletedFor(compiler);
	    		}
			}
	    } finally {
	    	outArchive.close();
	    }
	    return true;
	}
    
	@Override
	public final long getLength() {
		// Always returns 0, whatever files were written.
		return 0;
	}
}
