/*
 * Forwards the byte counts it receives to an optional task listener and to the compiler's move
 * listeners, and throws ExTerminated once the compiler is terminated. Its code matches
 * SizeProgressReporter, with false from isAvailable and empty reportStart and finish.
 */
package app.core;

import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;

public final class SizeProgressReporterAlt implements Packet {

	private FileTaskListener listener;
	private FileSystemCompiler compiler;

	public SizeProgressReporterAlt(FileSystemCompiler c, FileTaskListener l) {

		this.compiler = c;
		this.listener = l;
	}

	@Override
	public final boolean isAvailable() {

		return false;
	}

	@Override
	public final void reportStart(int offset, long length) {
		
	}

	@Override
	public final void reportProgress(long size) throws ExTerminated {

		// Termination is checked first, so the bytes in a call that throws are not counted.
		if (this.compiler.isTerminated()) {
			throw new ExTerminated();
		}
		if (this.listener != null) {
			// Without a listener, only the compiler's move listeners learn of the bytes.
			this.listener.increment(0, 0, size);
		}
		FileSystemCompiler.notifyListenersOfMove(this.compiler, size);

	}

	@Override
	public final void finish() {		
	}

}
