/*
 * A PrintStream that forwards text to a list of other streams in the order they were given. Only
 * the overridden print, println, flush and close forms fan out; other PrintStream methods use the
 * superclass, which wraps System.out.
 */
package app.core;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MultiPrintStream extends PrintStream {

	/**
	 * removeStreamsAssignableTo locks on this list while editing it.
	 */
	public List streams = null;

	/**
	 * A null entry is rejected with IllegalArgumentException; duplicates are kept and would
	 * receive each write twice.
	 */
	public MultiPrintStream(PrintStream... streams) {
		super(System.out);

		this.streams = new ArrayList();
		// every stream supplied is added
		for (PrintStream stream : streams) {
			if (stream == null) {
				throw new IllegalArgumentException("Cannot add a null stream to a MultiPrintStream.");
			}

			this.streams.add(stream);
		}
	}

	/**
	 * Removes all streams assignable to the stream type provided.
	 */
	public final void removeStreamsAssignableTo(Class streamType) {
		// Matches are collected first and removed afterwards, since removing during the for-each
		// loop would throw ConcurrentModificationException.
		synchronized (streams) {
			List remove = null;
			for (Object item : streams) {
				PrintStream stream = (PrintStream) item;
				// Matches streams whose class is streamType or a subclass or implementation of it.
				if (streamType.isAssignableFrom(stream.getClass())) {
					if (remove == null) {
						remove = new ArrayList();
					}

					remove.add(stream);
				}
			}

			if (remove != null) {
				Iterator scan = remove.iterator();
				while (scan.hasNext()) {
					streams.remove(scan.next());
				}
			}
		}
	}

	@Override
	public final void print(char c) {
		// Char output is converted to a String so it goes through the fan-out overrides.
		this.print(String.valueOf(c));
	}

	@Override
	public final void println(char c) {
		this.println(String.valueOf(c));
	}

	@Override
	public final void print(String value) {
		Iterator scan = this.streams.iterator();
		while (scan.hasNext()) {
			Object item = scan.next();
			PrintStream stream = (PrintStream) item;
			stream.print(value);
		}
	}

	@Override
	public final void println() {
		Iterator scan = this.streams.iterator();
		while (scan.hasNext()) {
			Object item = scan.next();
			PrintStream stream = (PrintStream) item;
			stream.println();
		}
	}

	@Override
	public final void println(String value) {
		Iterator scan = this.streams.iterator();
		while (scan.hasNext()) {
			Object item = scan.next();
			PrintStream stream = (PrintStream) item;
			stream.println(value);
		}
	}

	/**
	 * Closes every contained stream, including System.out if it was added.
	 */
	@Override
	public final void close() {
		Iterator scan = this.streams.iterator();
		while (scan.hasNext()) {
			Object item = scan.next();
			PrintStream stream = (PrintStream) item;
			stream.close();
		}
	}

	@Override
	public final void flush() {
		Iterator scan = this.streams.iterator();
		while (scan.hasNext()) {
			Object item = scan.next();
			PrintStream stream = (PrintStream) item;
			stream.flush();
		}
	}
}
