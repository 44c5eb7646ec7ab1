/*
 * Reads a fixed list of asset ids through one session. It sends each asset.get with a NullOutput
 * sink and sums the content size from each reply, then publishes elapsed time and byte total under
 * its monitor. It runs either on its own thread via run, where failures are stored, or directly
 * via readAssets on the caller. join blocks until a result or error exists and rethrows the error.
 */
package app.core;

import java.util.Iterator;
import java.util.List;

final class ReadWorker implements Runnable {
	ServerSession2 session;
	List assets;
	Long elapsedMs;
	Long bytes;
	private Throwable error;


	public ReadWorker(ReadBenchmark benchmark, ServerSession2 session,
			List assets) {

		this.session = session;
		this.assets = assets;
	}


	/**
	 * An interrupted wait is swallowed and the loop resumes, so join returns only with a result or
	 * by throwing.
	 */
	public final synchronized void join() {
		try {
			if (this.error != null) {
				throw this.error;
			}
			while (this.elapsedMs == null)
			{
				try {
					 wait();
					}
					catch (Throwable throwable){}
					if (this.error != null) {
						throw this.error;
					}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}


	private synchronized void setError(Throwable error) {
		this.error = error;
		notifyAll();
	}

	private synchronized void setResult(long elapsed_ms, long total_bytes) {
		this.elapsedMs = Long.valueOf(elapsed_ms);
		this.bytes = Long.valueOf(total_bytes);
		notifyAll();
	}


	@Override
	public final void run() {
		try {
			readAssets();
		} catch (Throwable t) {
			setError(t);
		}
	}


	public final void readAssets() {
		long start = TimeUtil.policyTime();
		long bytes = 0L;
		StringXmlWriter out;
		for (Iterator i = this.assets.iterator(); i.hasNext();) {
			Long id = (Long) i.next();
			out = new StringXmlWriter();
			out.addParameter("id", id);

			XmlElement asset = this.session.callService("asset.get",
					out.toXmlString(), null, new NullOutput());

			bytes += asset.getLongAt("asset/content/size");
		}
		setResult(TimeUtil.policyTime() - start, bytes);
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
