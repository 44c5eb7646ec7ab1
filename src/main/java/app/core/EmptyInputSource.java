package app.core;

import java.io.InputStream;

public final class EmptyInputSource implements InputSource {

	/**
	 * Shared instance.
	 */  
	
	public static final EmptyInputSource EMPTY = new EmptyInputSource();

	/**
	 * An input stream that does nothing.
	 */  
	
	@Override
	public final InputStream openStream() {
		// Returns a new stream object on each call. The shared EMPTY instance holds no state.
		return new FillInputStream(0L);
	}
}
