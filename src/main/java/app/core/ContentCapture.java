/*
 * Output sink that reads a whole content stream into memory and decodes it with the given
 * character set. It prints the text and keeps it in content for the caller.
 */
package app.core;

import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.PrintStream;

final class ContentCapture implements OutputSink {

	private PrintStream out;

	String content;
	private String encoding;

	public ContentCapture(PrintStream out, String encoding) {
		this.out = out;
		this.encoding = encoding;
	}


	@Override
	public final void copyTo(SeekableInputStream in, String contentType) throws IOException {
		// Presized to the bytes remaining in the stream.
		GrowableByteArrayOutputStream2 s = new GrowableByteArrayOutputStream2((int) in.remaining());
		s.charset = this.encoding;

		StreamCopy.copy(in, s);

		this.content = s.decode();

		this.out.print(this.content);
	}


	@Override
	public final int getConcurrency() {
		return 1;
	}


	@Override
	public final int getCount() {
		return 1;
	}


	@Override
	public final void close() {
	}
}
