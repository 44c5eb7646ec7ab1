/*
 * An ExportFilter that only counts visits. Each visit increments a synchronized counter and
 * returns false, and matchesPath rejects every path.
 */
package arc.mail;

import app.core.Condition;
import app.core.EvalContext2;
import app.core.ExportFilter;
import app.core.ExportHandler;
import app.core.RenderState;

public class MailReceiver implements ExportFilter {
	private long messageCount = 0L;

	/**
	 * Synchronized like visit, so a reader sees counts made on other threads.
	 */
	public synchronized long getMessageCount() {
		return this.messageCount;
	}

	@Override
	public synchronized boolean visit(Condition condition, EvalContext2 context, RenderState state, ExportHandler handler) {
		++this.messageCount;
		return false;
	}

	@Override
	public boolean matchesPath(String path) {
		return false;
	}
}
