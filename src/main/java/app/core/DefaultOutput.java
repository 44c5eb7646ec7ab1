package app.core;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Echo target of the terminal while no redirection stream is connected. The
 * window already shows what was typed, so the echo is dropped.
 */
final class DefaultOutput extends PrintStream {

	DefaultOutput(AtermWindow terminal) {
		super(OutputStream.nullOutputStream());
	}
}
