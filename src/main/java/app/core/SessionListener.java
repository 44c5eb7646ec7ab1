/*
 * Callbacks that SessionManager fires: onLogin after each login, onBeforeCall and onAfterCall
 * around each call, and onDisconnect when a session is closed.
 */
package app.core;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public interface SessionListener {
	public void onLogin(ServerSession2 session, ConnectionSettings address) throws IOException,
			InterruptedException, InvocationTargetException;

	public void onBeforeCall(Component parent);

	public void onAfterCall(Component parent);

	public void onDisconnect();
}
