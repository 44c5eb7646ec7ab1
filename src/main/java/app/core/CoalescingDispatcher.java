package app.core;

import java.util.LinkedList;

import javax.swing.SwingUtilities;

/**
 * Delivers events to the handler on the Swing event thread, one per run. A new event may be merged
 * into the last one still queued.
 */
public final class CoalescingDispatcher implements Runnable {

	private EventHandler handler;
	private LinkedList queue;
	private boolean scheduled;
	private boolean coalesce;

	public CoalescingDispatcher(EventHandler handler, boolean coalesce) {
		this.queue = new LinkedList();
		this.handler = handler;
		this.scheduled = false;
		this.coalesce = true;
	}

	public final void post(Event event, EventMerger merger) {
		// On the event thread the event is handled at once, bypassing the queue, so it can run
		// ahead of events still queued.
		if  (SwingUtilities.isEventDispatchThread()) {
			this.handler.handle(event);
			return;
		}

		boolean schedule = false;
		synchronized (this.queue) {
			Event previous;
			if (merger != null) {
				if (!this.queue.isEmpty()) {
					// A null result keeps both events. A non-null one replaces the last queued
					// event.
					if ((previous = merger.merge((Event)this.queue.peekLast(), event)) != null) {
						// we merged the event with the existing one - use the merged event
						event = previous;
						this.queue.removeLast();
					}
				}
			}

			this.queue.add(event);
			// scheduled keeps at most one invokeLater pending at a time.
			if (!this.scheduled) {
				schedule = true;
				this.scheduled = true;
			}
		}

		if (schedule) {
			// we know that we need to schedule the handle block - schedule it
			SwingUtilities.invokeLater(this);
		}
	}

	@Override
	public final void run() {
		Event next = null;
		boolean again = false;
		
		synchronized (this.queue) {
			if (this.coalesce == true) {
				if (!this.queue.isEmpty()) {
					next = (Event)this.queue.remove(0);
				}
			} else {
				next = (Event)this.queue.remove(0);
			}

			// scheduled is cleared under the lock only when the queue is empty, so a post racing
			// with this run schedules afresh. Handling one event per run lets other event-thread
			// work interleave.
			if (this.queue.isEmpty()) {
				this.scheduled = false;
			} else again = true;
		}

		if (next != null) {
			this.handler.handle(next);
		}

		if (again) {
			// there is still more work to be done - keep going
			SwingUtilities.invokeLater(this);
		}
	}
}
