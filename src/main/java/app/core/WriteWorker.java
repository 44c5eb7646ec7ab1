/*
 * Creates the benchmark's configured number of assets through one session, each with generated
 * content of the configured size. It records the elapsed time under its monitor. When run on its
 * own thread, a failure is stored and raised from join; when called directly, writeAssets throws
 * to the caller.
 */
package app.core;

import java.io.IOException;

final class WriteWorker implements Runnable {

	private String namePrefix;

	private Throwable error;

	Long elapsedMs;

	ServerSession2 session;

	private WriteBenchmark benchmark;

	public WriteWorker(WriteBenchmark benchmark, ServerSession2 session, String namePrefix) {
		this.benchmark = benchmark;
		this.session = session;
		this.namePrefix = namePrefix;
	}

	/**
	 * Waits until elapsed time is set or an error is stored; an interrupted wait is swallowed, and
	 * a stored error is rethrown unchanged.
	 */
	public final synchronized void join() {
		try {
			if (this.error != null) throw this.error;
			while (this.elapsedMs == null) {
				try {
					wait();
				} catch (Throwable t) {
				}
				if (this.error != null) throw this.error;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private synchronized void setError(Throwable error) {
		this.error = error;
		notifyAll();
	}

	private synchronized void setElapsed(long elapsed_ms) {
		this.elapsedMs = Long.valueOf(elapsed_ms);
		notifyAll();
	}

	@Override
	public final void run() {
		try {
			writeAssets();
		} catch (Throwable t) {
			setError(t);
		}
	}


	public final void writeAssets() throws IOException {
		long start = TimeUtil.policyTime();
		for (int i = 0; i < this.benchmark.assetsPerThread; i++) {
			StringXmlWriter out = new StringXmlWriter();
			out.addParameter("namespace",
				new String[] { "create", "true" },
					this.benchmark.namespace);
			if (this.benchmark.store != null) {
				out.addParameter("store", null, this.benchmark.store);
			}
			if (this.benchmark.storePolicy != null) {
				out.addParameter("store-policy", null, this.benchmark.storePolicy);
			}
			// The gen-csum flag is sent only to turn checksums off; otherwise it is omitted from
			// the request.
			if (!this.benchmark.genChecksum) {
				out.addFlag("gen-csum", false);
			}
			// Each asset gets a fresh record of bytesPerAsset bytes.
			NamedStream r = new SizedRecord(this.benchmark.bytesPerAsset);
			if (this.namePrefix != null) {
				r.description = "asset:" + this.namePrefix;
			}
			this.session.callService("asset.create", out.toXmlString(), r);
		}

		setElapsed(TimeUtil.policyTime() - start);
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
