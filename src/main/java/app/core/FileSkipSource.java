/*
 * Implements ChunkProcessor.skip by opening the file afresh and passing the stream and the limit
 * to CrcChecksum.checksumLimited, returning its result.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileSkipSource implements ChunkProcessor {
	private File file;

	public FileSkipSource(File file) {
		this.file = file;
	}

	@Override
	public final long skip(long limit) throws IOException {
		// A new stream on each call means every call starts from the file's first byte; the
		// finally block closes it even when the checksum throws.
		FileInputStream fis = new FileInputStream(file);
		try {
			return CrcChecksum.checksumLimited(fis, limit);
		} finally {
			fis.close();
		}
	}
}
