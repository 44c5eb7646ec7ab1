/*
 * Receives a monitored task's start, each polled status, and its stop.
 */
package app.core;

import arc.mf.client.ServiceStatus;

public interface StatusListener {

	public void onStart();
	public void onStatus(ServiceStatus status);
	public void onStop();

}
