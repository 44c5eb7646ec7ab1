/*
 * Copies one source file into a given output stream as a single archive entry. When the compiler's
 * terminated flag is set, the input is read through a CRC-32 checking stream, and the value is
 * kept and later returned by getLength. Otherwise a plain FileInputStream is used. Failures are
 * either rethrown or turned into a false result, depending on the strict and lenient flags.
 */
package app.core;

import arc.exception.TransientFailure;
import arc.file.matching.FileSystemCompiler;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.List;

public final class FileWriteTask implements ArchiveSource {	
	private FileSystemCompiler compiler;
	private File file;
	private ArchiveTask construct;
	private File sourceFile;
	private String name;
	private long size;
	private String label;
	private boolean strict;
	private boolean lenient;
	private FileTaskListener options;
	private long checksum;

    
	public FileWriteTask(FileSystemCompiler compiler, File file, File sourceFile, ArchiveTask construct, String name, long size, boolean strict, FileTaskListener options, boolean lenient, String label) {
		this.compiler = compiler;
		this.file = file;
		this.sourceFile = sourceFile;
		this.construct = construct;
		this.name = name;
		this.size = size;
		this.strict = strict;
		this.options = options;
		this.lenient = lenient;
		this.label = label;
    }

	@Override
	public final File getFile() {
		return file;
	}
	@Override
	public final List getEntries() {
		// Builds a new one-element list, or returns null when sourceFile is null.
		return ReadBuffer.singletonList(sourceFile);
	}
    
	@Override
	public final boolean write(OutputStream ostream) {
	  try {
		InputStream istream;
    	// Runs before the file is opened, so its checks happen even when the copy later fails.
    	FileSystemCompiler.checkEntryFor(compiler, construct, name, size);
    	if (FileSystemCompiler.terminatedFlagOf(compiler)) {
    		CheckedInputStream cistream;
    		Crc32Checksum crc = new Crc32Checksum();
    		crc.value = 0;
    		try {
    			SeekableInputStream fais = new FileArcInput(sourceFile);
        	    cistream = new CheckedInputStream(fais, crc);
        	    istream = cistream;
    		} catch (Throwable e) {
    			// Here an opening failure is rethrown only in strict mode. Otherwise the entry is
    			// dropped by returning false.
    			if (strict) {
    				throw e;
    			}
    			return false;
    		}
    	} else {
    		istream = new FileInputStream(sourceFile);
    	}
	    try {
			try {
	    		// Exactly size bytes are copied through the stream that wrapOutputStream returns.
	    		// The flag is tested again after the copy, and only then is the CRC read back from
	    		// the checked stream.
	    		StreamCopy.copy(istream, FileSystemCompiler.wrapOutputStream(compiler, ostream, options), size);
	    		if (FileSystemCompiler.terminatedFlagOf(compiler)) {
	    			CheckedInputStream cistream = (CheckedInputStream)istream;
	        		checksum = cistream.checksum.getValue();
	    		}
			} finally {
				// The output stream is closed whether or not the copy succeeded, before the catch
				// clauses run.
				ostream.close();
			}
	    } catch (final SocketException e) {
		    	// A socket error becomes TransientFailure when strict or lenient is set, and any
		    	// other failure becomes a plain Exception with the same message. With both flags
		    	// off, the entry yields false. The finally below closes the input in every case.
		    	if (strict || lenient) {
					throw new TransientFailure("Error processing file: " + label + " [construct: " + construct.getName() + "]: " + e.getClass() + ": " + e.getMessage(), e);
				}
			    return false;
	    } catch (final Throwable e) {
		    	if (strict || lenient) {
					throw new Exception("Error processing file: " + label + " [construct: " + construct.getName() + "]: " + e.getClass() + ": " + e.getMessage(), e);
				}
			    return false;
	    } finally {
			istream.close();
	    }
	    // Reached only after a successful copy. The completed counter is raised, and the entry is
	    // then reported through notifyEntrySkippedFor.
	    FileSystemCompiler.incrementCompletedFor(compiler);
	    FileSystemCompiler.notifyEntrySkippedFor(compiler, construct, name, size);
	    return true;
	  } catch (Throwable e) {
		// Checked exceptions from above leave write through rethrow, which lets them pass the
		// undeclared signature unchanged.
		throw rethrow(e);
	  }
	}
    
	@Override
	public final long getLength() {
		return checksum;
	}

	// Rethrows any exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
