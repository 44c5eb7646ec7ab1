/*
 * Runs on a pooled thread and polls the server for one task's status at a time. TaskStatusMonitor
 * assigns a task; the worker then, after each waitUnlessStopped interval, calls
 * system.session.task.describe on a duplicated session and passes any task element to the listener
 * as a ServiceStatus. When the task stops, the worker clears its assignment, returns itself to
 * TaskStatusMonitor.pool and waits for the next assignment.
 */
package app.core;

import arc.mf.client.ServiceStatus;

final class MonitorWorker implements Runnable {

	private TaskStatusMonitor monitor;
	private boolean idle = false;
	
	
	public MonitorWorker() {
		super();
	}

	@Override
	public final synchronized void run() {
		while(true) {
			// Checking before waiting means an assign made before this thread first reaches the
			// loop is not lost.
			if(this.monitor==null) {
				 try{wait();}catch(Throwable t){}
				 continue;
			}
			try {
				TaskStatusMonitor task = this.monitor;
				while (task.waitUnlessStopped()) {
					try {
						ServerSession2 session = task.session.duplicate(true);
						try {
							StringXmlWriter args = new StringXmlWriter();
							args.writeElement("id", new String[] { "gen", String.valueOf(task.generation) }, task.taskId);
							args.writeBoolean("if-possible", true);
							XmlElement w = session.callService("system.session.task.describe", args.toXmlString());
							XmlElement taskElement;
							if ((taskElement = w.findOrCreateNode("task", false)) != null) {
								ServiceStatus event = new ServiceStatus(taskElement);
								task.listener.onStatus(event);
							}
						} finally {
                            session.disconnect();
						}
					} catch (Throwable e) {
						// A failed poll is dropped and the next interval tries again.
						continue;
					}
				}
			} finally {
				this.monitor=null;
				synchronized(TaskStatusMonitor.pool) {
					TaskStatusMonitor.pool.add(this);
				}
			}
		}

	}

	public final synchronized void assign(TaskStatusMonitor task) {
		this.monitor = task;
		this.notifyAll();
	}

}
