package app.core;

import java.io.IOException;

/**
 * A network service that runs on its own thread once started.
 */
public interface Service {

	void start4();

	/**
	 * Waits until the service accepts connections. Throws when it could not start.
	 */
	void awaitReady() throws IOException;
}
