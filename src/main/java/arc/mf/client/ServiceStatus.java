/*
 * Reads a service status XML element into progress counters and an activity string. Any counter
 * missing from the element stays at -1, and failed counts default to 0. When "completed" is
 * absent, evaluated and (if still missing) processed are read from attributes of the "total"
 * element instead.
 */
package arc.mf.client;

import app.core.XmlElement;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.Date;

public final class ServiceStatus {

	public long total;
	public long processed;
	public long completed;
	public long evaluated;
	public String activity;

	public ServiceStatus(XmlElement se) throws ExSyntaxError, XPath.ExInvalid {
		// Stays at -1 unless the completed count is missing and total/@evaluated is present.
		this.evaluated = -1;

		se.selectValue("@type");
		se.getDate("start-time", (Date) null);
		// The state text is compared with equals, so the element must carry a state child.
		String xstate = se.selectValue("state");
		ServiceStatus.State state;
		if (xstate.equals("pending")) {
			state = ServiceStatus.State.PENDING;
		} else if (xstate.equals("executing")) {
			state = ServiceStatus.State.EXECUTING;
		} else if (xstate.equals("complete")) {
			state = ServiceStatus.State.COMPLETE;
		} else if (xstate.equals("abort-pending")) {
			state = ServiceStatus.State.ABORT_PENDING;
		} else if (xstate.equals("aborted")) {
			state = ServiceStatus.State.ABORTED;
		} else if (xstate.equals("suspended")) {
			state = ServiceStatus.State.SUSPENDED;
		}

		double execTime = se.getDoubleOrDefault("exec-time", 0.0);
		this.total = se.getLongOrDefault("total", -1L);
		this.processed = se.getLongOrDefault("processed", -1L);
		this.completed = se.getLongOrDefault("completed", -1L);
		// Example: with total 10, no completed or processed children and total/@processed="4", the
		// result is total 10, completed -1, processed 4, and evaluated taken from
		// total/@evaluated, or -1 if absent.
		if (this.completed == -1) {
			this.evaluated = se.getLongOrDefault("total/@evaluated", -1L);
			if (this.processed == -1) {
				this.processed = se.getLongOrDefault("total/@processed", -1L);
			}
		}
		long failed = se.getLongOrDefault("failed", 0L);
		this.activity = se.selectValue("activity");
	}

	public enum State {
		PENDING, EXECUTING, COMPLETE, ABORT_PENDING, ABORTED, SUSPENDED
	}
}
