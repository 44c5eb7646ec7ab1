package app.core;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The two streams of one connection. process() ends the connection.
 */
public abstract class StreamHandler {

	public final InputStream input;
	public final OutputStream output;

	protected StreamHandler(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
	}

	public abstract void process();
}
