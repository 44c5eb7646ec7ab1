/*
 * Write benchmark that runs one worker on the calling thread and threads minus one more on their
 * own threads with duplicated sessions. Each worker creates assetsPerThread assets of
 * bytesPerAsset bytes and reads its settings straight from this object's fields. After the run the
 * worker list holds all workers, so printReport takes the slowest elapsed time as the total. It
 * derives the averages from the configured counts.
 */
package app.core;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

final class WriteBenchmark implements PingOperation {

	long bytesPerAsset;
	boolean genChecksum;
	int assetsPerThread;
	String namespace;
	String store;
	String storePolicy;
	private int threads;
	private List workers;
	/**
	 * Receives the store id resolved by the command when clustering, or null; workers put it into
	 * each asset's description.
	 */
	private String namePrefix;


	public WriteBenchmark(String namespace, String store, String storePolicy,
		int assetsPerThread, long bytesPerAsset, boolean genChecksum,
		int threads, String namePrefix) {

		this.namespace = namespace;
		this.store = store;
		this.storePolicy = storePolicy;
		this.assetsPerThread = assetsPerThread;
		this.bytesPerAsset = bytesPerAsset;
		this.genChecksum = genChecksum;
		this.threads = threads;
		this.namePrefix = namePrefix;
	}

	private Void runWrites(ServerSession2 session) throws IOException {

		WriteWorker lastWorker = new WriteWorker(this, session, this.namePrefix);

		try {
			long start__ = TimeUtil.policyTime();
			// Spawns threads minus one workers: with threads 1 no thread is started and all writes
			// happen on the caller.
			for (int i = 0; i < this.threads - 1; i++) {
				WriteWorker w = new WriteWorker(this, session.duplicate(true), this.namePrefix);
				this.workers = ReadBuffer.appendItem(this.workers, w);
				Thread t = new Thread(w, "asset-io-perf");
				t.start();
			}
			lastWorker.writeAssets();
			if (this.workers != null) {
				for (Iterator i = this.workers.iterator(); i.hasNext();) {
					WriteWorker worker = (WriteWorker) i.next();
					worker.join();
				}
			}
			long finish__ = TimeUtil.policyTime();
		} finally {
			if (this.workers != null) {
				for (Iterator i = this.workers.iterator(); i.hasNext();) {
					WriteWorker worker = (WriteWorker) i.next();
					worker.session.disconnect();
				}
			}
			// Added after the disconnect loop, so the caller's own session stays open.
			this.workers = ReadBuffer.appendItem(this.workers, lastWorker);
		}
		return null;
	}

	public final void printReport(PrintStream out) {
		long elapsedMs = 0L;
		for (Iterator i = this.workers.iterator(); i.hasNext();) {
			WriteWorker w = (WriteWorker) i.next();
			if (w.elapsedMs.longValue() > elapsedMs) {
				elapsedMs = w.elapsedMs.longValue();
			}
		}
		double elapsedSecs = elapsedMs / 1000.0D;
		out.println();
		out.println("Write Results:");
		out.println("==============");
		out.println();
		out.println("Number of threads:  " + this.threads);
		out.println();
		out.println("Number of assets:   " + this.assetsPerThread + " (per thread)");
		out.println("Bytes per asset:    " + this.bytesPerAsset + " [" +
				DataSizes.formatBytes(this.bytesPerAsset) + "] (per thread)");
		out.println("Generate check sum: " + this.genChecksum);
		out.println();
		// Totals come from settings, not measurement: 4 threads, 5 assets each, 1024 bytes each
		// gives 20 assets and 20480 bytes.
		int assets = this.threads * this.assetsPerThread;
		// The int count is widened to long in this product, so the byte total is computed in long
		// arithmetic.
		long bytes = assets * this.bytesPerAsset;
		out.println("Total bytes:        " + bytes + " [" +
				DataSizes.formatBytes(bytes) + "]");
		out.println();
		out.println("Total Time (ms):    " + elapsedMs);
		out.println("Total Time (secs):  " + elapsedSecs);
		out.println();
		// The slowest worker's time is divided by all assets, since the workers overlap in time.
		double avg_ms = (double) elapsedMs / assets;
		double avg_secs = avg_ms / 1000.0D;
		out.println("Avg. Time (ms):     " + avg_ms);
		out.println("Avg. Time (secs):   " + avg_secs);
		out.println();

		double val = DataSizes.rateValue(this.bytesPerAsset, avg_secs);
		String unit =
				DataSizes.rateUnit(this.bytesPerAsset, avg_secs);
		out.println("I/O rate:           " + val + " " + unit);
		out.println();
	}


	@Override
	public final Object execute(ServerSession2 session) throws IOException {
		return runWrites(session);
	}
}
