package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Redirection stream of the terminal: a log file that receives everything the
 * window prints. AtermWindow.resetOutput removes it again.
 */
final class StreamHandle extends java.io.PrintStream {

	StreamHandle(File file) throws FileNotFoundException {
		// appends, and flushes on every line
		super(new FileOutputStream(file, true), true);
	}
}
