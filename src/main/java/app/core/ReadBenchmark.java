/*
 * Read benchmark that requests nb times nbt asset ids in a namespace and splits them into
 * contiguous slices. Each slice after the first is read on its own duplicated session and thread,
 * while the calling thread reads the first slice. Afterwards the worker list holds every worker,
 * the caller's included, so printReport can sum bytes and take the slowest time. Spawned workers'
 * sessions are disconnected whether the run succeeds or fails.
 */
package app.core;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ReadBenchmark implements PingOperation {

	private String namespace;
	private int requestedThreads;
	private int usedThreads;
	private int assetsPerThread;
	private List workers;


	public ReadBenchmark(String namespace, int assetsPerThread,
	int requestedThreads) {

		this.namespace = namespace;
		this.assetsPerThread = assetsPerThread;
		this.requestedThreads = requestedThreads;
	}

	private Void runReads(ServerSession2 session) {
		// Single quotes in the namespace are escaped, so the value stays inside the quoted literal
		// of the query.
		String where = "namespace='" + StringJoiner.escapeSingleQuoted(
		this.namespace) + "'";

		StringXmlWriter out;
		out = new StringXmlWriter();
		out.addParameter("where", null, where);
		out.addParameter("size", this.assetsPerThread * this.requestedThreads);

		XmlElement reply = session.callService("asset.query", out.toXmlString());

		List assetIDs = reply.getLongList("id");
		int cnt = ReadBuffer.sizeOf(assetIDs);
		if (cnt == 0) {
			return null;
		}
		// Never more threads than assets: 2 assets with 4 requested threads gives 2 workers.
		this.usedThreads = ((cnt < this.requestedThreads) ? cnt :
				this.requestedThreads);
		int assetsPerThread = cnt / this.usedThreads;
		int rem = cnt % usedThreads;
		List worker_assets = new ArrayList(usedThreads);

		// The remainder goes one each to the first slices: 10 ids over 3 threads gives slices of
		// 4, 3 and 3 at offsets 0, 4 and 7.
		int i = 0;
		for (int j = 0; j < this.usedThreads; j++) {
			int sz = assetsPerThread;
			if (rem > 0) {
				sz++;
				rem--;
			}
			List _ass = assetIDs.subList(i, i + sz);
			worker_assets.add(_ass);
			i += sz;
		}
		ReadWorker lastWorker = null;

		i = 0;
		lastWorker = new ReadWorker(this, session,
			(List) worker_assets.get(i));
		i++;
		try {
			long start__ = TimeUtil.policyTime();
			while (i < worker_assets.size()) {
				// Each spawned worker gets a duplicated session, so its calls do not go through
				// the caller's session.
				ReadWorker w = new ReadWorker(this,
					session.duplicate(true),
					(List) worker_assets.get(i));
				this.workers =	ReadBuffer.appendItem(this.workers, w);
				Thread t = new Thread(w, "asset-io-perf");
				t.start();
				i++;
			}
			// The caller's slice runs before any join, so its time overlaps the spawned workers'
			// time.
			lastWorker.readAssets();
			if (this.workers != null) {
				for (Iterator it = this.workers.iterator(); it.hasNext();) {
					ReadWorker worker = (ReadWorker) it.next();
					worker.join();
				}
			}
			long finish__ = TimeUtil.policyTime();
		}
		finally  {
			if (this.workers != null) {
				for (Iterator it = this.workers.iterator(); it.hasNext();) {
					ReadWorker worker = (ReadWorker) it.next();
					worker.session.disconnect();
				}
			}

			// Appended after the disconnect loop, so the caller's own session is never
			// disconnected here.
			this.workers = ReadBuffer.appendItem(this.workers, lastWorker);
		}
		return null;
	}

	public final void printReport(PrintStream out) {
		long elapsedMs = 0L;
		long bytes = 0L;
		int assets = 0;
		// Workers run in parallel, so total time is the slowest worker's, while averages divide by
		// all assets read. With no assets there are no workers, and nothing is added.
		if (this.workers != null) for (Iterator i = this.workers.iterator(); i.hasNext();) {
			ReadWorker w = (ReadWorker) i.next();
			if (w.elapsedMs.longValue() > elapsedMs) {
				elapsedMs = w.elapsedMs.longValue();
			}
			bytes += w.bytes.longValue();
			assets += w.assets.size();
		}
		double elapsedSecs = elapsedMs / 1000.0D;
		out.println();
		out.println("Read Results:");
		out.println("=============");
		out.println();
		out.println("Number of threads:  " + this.requestedThreads + " (requested)");
		out.println("Number of threads:  " + this.usedThreads + " (used)");
		out.println();
		// Reports the per-thread value passed in, not the split actually used.
		out.println("Number of assets:   " + this.assetsPerThread + " (per thread)");
		out.println();
		out.println("Total bytes:        " + bytes + " [" +
				DataSizes.formatBytes(bytes) + "]");
		out.println();
		out.println("Total Time (ms):    " + elapsedMs);
		out.println("Total Time (secs):  " + elapsedSecs);
		out.println();
		double avg_ms = (double) elapsedMs / assets;
		double avg_secs = avg_ms / 1000.0D;
		out.println("Avg. Time (ms):     " + avg_ms);
		out.println("Avg. Time (secs):   " + avg_secs);
		out.println();
		double bytes_per_asset =	(double) bytes / assets;

		double val = DataSizes.rateValue(bytes_per_asset, avg_secs);
		String unit = DataSizes.rateUnit(bytes_per_asset, avg_secs);
		out.println("I/O rate:           " + val + " " + unit);
		out.println();
	}


	@Override
	public final Object execute(ServerSession2 session) {
		return runReads(session);
	}
}
