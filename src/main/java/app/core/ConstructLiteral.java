package app.core;

import arc.file.matching.FileSystemCompiler;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The profile's "file contains bytes HEX | text TEXT [at N | between N and M]": matches a file in
 * which the bytes (or the UTF-8 text) start at offset N, at an offset from N to M, or anywhere
 * (from 0 to Long.MAX_VALUE). An end of -1 means exactly at the start offset.
 */
public final class ConstructLiteral extends ArchiveTask {

	private byte[] bytes;
	private long from;
	private long to;

	public ConstructLiteral(String name, byte[] bytes, long from, long to) {
		super(name);
		this.bytes = bytes;
		this.from = from;
		this.to = to < 0 ? from : to;
	}

	public ConstructLiteral(String name, String text, long from, long to) {
		this(name, text.getBytes(StandardCharsets.UTF_8), from, to);
	}

	@Override
	public final boolean visit(FileSystemCompiler c, FileCursor files) throws IOException {
		File f = files.peek(0);
		if (!f.isFile() || !f.canRead()) {
			return false;
		}
		InputStream in = new BufferedInputStream(new FileInputStream(f));
		try {
			in.skipNBytes(from);
			// window holds the bytes from offset pos on, as far as they have been read
			byte[] window = new byte[bytes.length];
			int filled = 0;
			for (long pos = from; pos <= to; pos++) {
				while (filled < window.length) {
					int b = in.read();
					if (b == -1) {
						return false;
					}
					window[filled++] = (byte) b;
				}
				if (startsWith(window)) {
					return true;
				}
				System.arraycopy(window, 1, window, 0, window.length - 1);
				filled--;
			}
			return false;
		} catch (EOFException shorter) {
			return false;
		} finally {
			in.close();
		}
	}

	private boolean startsWith(byte[] window) {
		for (int i = 0; i < bytes.length; i++) {
			if (window[i] != bytes[i]) {
				return false;
			}
		}
		return true;
	}
}
