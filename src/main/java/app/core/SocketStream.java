/*
 * Hands a seekable input stream and block size unchanged to ZipArchiveReader's constructor, adding
 * no behaviour of its own.
 */
package app.core;

import java.io.IOException;

public final class SocketStream extends ZipArchiveReader {
	public SocketStream(SeekableInputStream in, int blocksize) throws IOException {
		super(in, blocksize);
	}
}
