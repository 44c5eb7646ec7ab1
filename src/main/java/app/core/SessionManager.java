package app.core;

import arc.exception.FailureInfo;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.mf.client.gui.PasswordChangeDialog;
import arc.network.HostAddress;
import arc.utils.TypeCast;
import arc.xml.XmlDoc;
import arc.xml.XmlDocDefnWriter;
import arc.xml.XmlParser;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Holds the one current server and session in static fields. Every login, call and disconnect goes
 * through these shared fields, so there is one connection at a time.
 */
public final class SessionManager {
	public static void addListener(final SessionListener session_listener) {
		SessionManager.listeners.add(session_listener);
	}

	/**
	 * Records that the ServerClient is shared. Servers created afterwards
	 * enable it on ServerClient. The argument is not used.
	 * 
	 * @param share
	 *            ignored
	 */
	public static void enableSharing(final boolean share) {
		SessionManager.sharedClient = true;
	}

	/**
	 * Makes sure a usable session exists, opening the login dialog if there is none or the server
	 * reports it invalid. Checked exceptions leave unwrapped through rethrowUnchecked.
	 */
	public synchronized static void runWithSession(final Component parent) {
		try {
			//
			// Check that a session exists and that it is plausibly valid. If the
			// session has expired, this method will throw an exception below
			//
			boolean reconnected;
			if (SessionManager.session == null) {
				reconnected = SessionManager.reconnectWithPrompt("Reconnecting");

				if (!reconnected) {
					throw new Exception("Not connected.");
				}
			}
			//
			// Notify listeners that a call will be made and send it
			//
			SessionManager.notifyBefore(parent);

			try {
				while (true) {
					try {
						// Repeats until validation succeeds. Each invalid-session reply opens the
						// login dialog again, and only a cancelled dialog ends the loop, by
						// rethrowing the original exception.
						SessionManager.session.validate(SessionManager.session);
						break;
					} catch (ServerClient.ExSessionInvalid e) {
						reconnected = SessionManager.reconnectWithPrompt("Session timed out");

						if (!reconnected) {
							throw e;
						}
					}
				}
			} finally {
				// In finally, so every onBeforeCall is matched by an onAfterCall even when
				// validation or reconnection fails. Neither is sent if the first reconnect fails.
				SessionManager.notifyAfter(parent);
			}
		} catch (final Throwable t) {
			throw SessionManager.rethrowUnchecked(t);
		}
	}

	private static void notifyBefore(final Component parent) {
		if (SessionManager.listeners == null) {
			return;
		}

		for (int i = 0; i < SessionManager.listeners.size(); i++) {
			final SessionListener l = (SessionListener) SessionManager.listeners.get(i);
			l.onBeforeCall(parent);
		}
	}

	private static void notifyAfter(final Component parent) {
		if (SessionManager.listeners == null) {
			return;
		}

		for (int i = 0; i < SessionManager.listeners.size(); i++) {
			final SessionListener l = (SessionListener) SessionManager.listeners.get(i);
			l.onAfterCall(parent);
		}
	}

	public static boolean tryReconnect() {
		return SessionManager.reconnectWithPrompt(null);
	}

	/**
	 * The dialog must run on the Swing event thread. If we are already on it, call it directly,
	 * since invokeAndWait throws there. Otherwise run it through LoginTask and block. Returns
	 * false on cancel or if invokeAndWait itself fails. An exception from inside the dialog is
	 * rethrown unchecked.
	 */
	private static boolean reconnectWithPrompt(final String reason) {
		try {
			//
			// We have to cope with the possibility that it might be called from
			// within UI code
			//
			if (SwingUtilities.isEventDispatchThread()) {
				return SessionManager.showLoginDialog(reason);
			}
			final LoginTask task = new LoginTask(reason);
			try {
				SwingUtilities.invokeAndWait(task);
			} catch (final Throwable e) {
				return false;
			}

			if (task.succeeded) {
				return true;
			}
			if (task.failure != null) {
				throw task.failure;
			}
			return false;
		} catch (final Throwable t) {
			throw SessionManager.rethrowUnchecked(t);
		}
	}

	static boolean showLoginDialog(final String partial_message)
			throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
		// Convert any previous failure to a failure info object for
		// re-display
		FailureInfo partial_failure = (partial_message == null) ? null : new FailureInfo(
				partial_message);

		// With false this only skips the logoff call; listeners still get onDisconnect and session
		// and server are cleared.
		SessionManager.disconnectInternal(false);
		final LoginDialog dialog = LoginDialog.getInstance();
		//
		// If available, set the directory and whether or not to use it
		// from the configuration file
		//
		final File dir = LoggingSettings.getLogDirectory();
		if (dir != null) {
			dialog.directoryField.setText(dir.getAbsolutePath());
		}

		final boolean config_value = LoggingSettings.isEnabled();
		dialog.enabledBox.setSelected(config_value);
		//
		// Show the dialog and attempt a login with the results.
		//
		final FailureMapper mapper = new ExceptionFailureMapper(dialog);

		if (partial_failure != null) {
			dialog.showFailure(partial_failure);
		}
		dialog.setVisible(true);

		boolean connected = false;
		while (!connected) {
			// Exit code 2 ends the attempt without connecting. Any other code is treated as a
			// request to log in with the current fields.
			if (dialog.exitCode == 2) {
				return false;
			}
			try {
				final ConnectionSettings address = dialog.buildConnectionSettings();
				final ServerEndpoint endpoint = dialog.getProxySettings();
				final Credentials credentials = dialog.getCredentials();
				SessionManager.loginAndNotify(address, endpoint, credentials,
						dialog.compressBox.isSelected(), new XmlParser(dialog));
				dialog.saveSettings();
				connected = true;
				//
				// Permit password changes on expiry. Other failures are shown
				// in the dialog
				//
			} catch (final ServerClient.ExAuthenticationPasswordExpired ex) {
				// If the password change is cancelled, the original expiry exception is rethrown
				// here and caught just below. It is then shown in the login dialog like any other
				// failure.
				try {
					if (SessionManager.changeExpiredPassword(dialog, mapper)) {
						dialog.saveSettings();
						connected = true;
					} else {
						throw ex;
					}
				} catch (final Throwable change_ex) {
					partial_failure = mapper.toFailureInfo(change_ex);
					if (partial_failure.severity == FailureInfo.Severity.FATAL) {
						change_ex.printStackTrace();
					}
				}
			} catch (final Throwable ex) {
				partial_failure = mapper.toFailureInfo(ex);
				if (partial_failure.severity == FailureInfo.Severity.FATAL) {
					ex.printStackTrace();
				}
			}
			// Each failed attempt re-shows the dialog with the mapped failure. The loop ends only
			// on success or exit code 2.
			if (!connected) {
				dialog.showFailure(partial_failure);
				dialog.setVisible(true);
			}
		}
		return true;
	}

	/**
	 * Connect to the specified address using the specified endpoint settings,
	 * closing any current session first.
	 * 
	 * @param address
	 *            address of the server we connect to
	 * @param proxy
	 *            endpoint settings to use for this connection
	 */
	static void connect(final ConnectionSettings address, final ServerEndpoint proxy) {
		try {
			// disconnectInternal clears server only when a session was open. The config check
			// below can therefore reuse only a server object left over while no session existed.
			SessionManager.disconnectInternal(true);

			//
			// If we haven't used this object to log in successfully, or the
			// configuration has changed, make a new server object and
			// refresh its services.
			//
			if ((SessionManager.server == null) || !SessionManager.server.config.equals(address)) {
				SessionManager.server = new RemoteServer(address);

				if (SessionManager.sharedClient) {
					ServerClient.setEnabled(true);
				}

				SessionManager.server.refreshServices();
			}

			//
			// Specify any proxy settings before we connect
			//
			SessionManager.server.setEndpoint(proxy);

			//
			// Connect with the configuration details
			//
			Exception conn_error = null;
			try {
				// Only plain and SSL connection failures are caught, for one retry. Any other
				// exception propagates.
				SessionManager.session = SessionManager.server.openSession();
			} catch (final RemoteServer.ExConnect e) {
				conn_error = e;
			} catch (final RemoteServer.ExSSLConnect e) {
				conn_error = e;
			}
			//
			// If the connection failed and the host may be retried, block the
			// host and connect again with a new server object for the same
			// address.
			//
			if (conn_error != null) {
				// At most one retry: block the host, build a fresh server object for the same
				// address, and let any failure of this second openSession propagate.
				if (HostAddress.canRetry(address.host)) {
					HostAddress.blockHost(address.host);

					SessionManager.server = new RemoteServer(address);
					SessionManager.server.setEndpoint(proxy);

					if (SessionManager.sharedClient) {
						ServerClient.setEnabled(true);
					}

					SessionManager.server.refreshServices();
					SessionManager.session = SessionManager.server.openSession();
				} else {
					throw conn_error;
				}
			}
		} catch (final Throwable t) {
			throw SessionManager.rethrowUnchecked(t);
		}
	}

	/**
	 * Opens a session on address, logs in with credentials, then calls onLogin on every listener.
	 * An exception from a listener propagates after the session is already logged in.
	 */
	private static void loginAndNotify(final ConnectionSettings address, final ServerEndpoint proxy,
			final Credentials credentials, final boolean enable_mtom,
			final TransferListener transfer_listener) throws IOException, InterruptedException,
			InvocationTargetException {
		SessionManager.connect(address, proxy);

		SessionManager.session.mtomEnabled = enable_mtom;
		SessionManager.session.connect(null, credentials, transfer_listener);

		for (int i = 0; i < SessionManager.listeners.size(); i++) {
			((SessionListener) SessionManager.listeners.get(i)).onLogin(SessionManager.session, address);
		}
	}

	/**
	 * Returns false at once if no PasswordChangeDialog instance is available. Otherwise returns
	 * true only after the password is changed and a login with the new password succeeds. Returns
	 * false when the user cancels.
	 */
	private static boolean changeExpiredPassword(final LoginDialog parent,
			final FailureMapper mapper) {
		final PasswordChangeDialog dialog = PasswordChangeDialog.getInstance();
		if (dialog == null) {
			return false;
		}

		final MessageSink old_password_callback = new PasswordCheckCallback(dialog, parent);

		dialog.listeners = ReadBuffer.appendItem(dialog.listeners, old_password_callback);
		try {
			dialog.setVisible(true);

			// A null action counts as not cancelled.
			while (!((dialog.action == null) ? false
					: dialog.action.equals(PasswordChangeDialog.Action.CANCEL))) {
				FailureInfo partial_failure = null;
				try {
					final ConnectionSettings address = parent.buildConnectionSettings();
					final ServerEndpoint endpoint = parent.getProxySettings();
					final Credentials credentials = parent.getCredentials();
					final char[] old_chars = dialog.currentPasswordField.getPassword();
					// An empty old-password field is passed on as null, not as an empty string.
					final String old_password = (old_chars != null && old_chars.length != 0)
							? new String(old_chars) : null;
					final String new_password = dialog.getNewPassword();
					boolean ok = true;

					dialog.clearMessage();
					// Only rejected when both fields are empty. With just one empty the server
					// call still goes ahead.
					if (StringJoiner.isEmpty(old_password) && StringJoiner.isEmpty(new_password)) {
						dialog.messageArea.setText("Missing password");
						ok = false;
					} else {
						// connect closes the current session first, so the service call runs on a
						// newly opened session for the login dialog's address.
						SessionManager.connect(address, endpoint);

						final StringXmlWriter w = new StringXmlWriter();
						w.writeField("domain", null, credentials.domain);
						w.writeField("user", null, credentials.user);
						w.writeField("old-password", null, old_password);
						w.writeField("password", null, new_password);

						SessionManager.session.callService(
								"authentication.user.password.expired.set", w.toXmlString());
					}
					// Domain and user come from the login dialog. The password is the new one just
					// set.
					final Credentials new_credentials = ok ? new Credentials(null,
							parent.domainField.getText(), parent.userField.getText(),
							dialog.getNewPassword()) : null;

					if (new_credentials != null) {
						SessionManager.loginAndNotify(parent.buildConnectionSettings(),
								parent.getProxySettings(), new_credentials,
								parent.compressBox.isSelected(), new XmlParser(parent));
						return true;
					}
				} catch (final Throwable ex) {
					partial_failure = mapper.toFailureInfo(ex);
					if (partial_failure.severity == FailureInfo.Severity.FATAL) {
						ex.printStackTrace();
					}
				}
				// Re-shown after every attempt, including the missing-password case, whose message
				// is already in messageArea.
				if (partial_failure != null) {
					dialog.showFailure(partial_failure);
				}
				dialog.setVisible(true);
			}
			return false;
		} finally {
			ReadBuffer.removeItem(dialog.listeners, old_password_callback);
		}
	}

	/**
	 * The reference to the connection which was last created using this object.
	 * 
	 * @return the most recent connection setup using this object.
	 */
	public static RemoteServer getServer() {
		return SessionManager.server;
	}

	public synchronized static void disconnect() {
		SessionManager.disconnectInternal(true);
	}

	private static void disconnectInternal(final boolean notify) {
		// Does nothing when there is no session.
		if (SessionManager.session != null) {
			//
			// Log off if requested, then close the session and notify
			// listeners that it has ended
			//
			if (notify && SessionManager.session.isConnected()) {
				try {
					// A failed logoff is ignored so the local session is still closed. Because it
					// goes through invoke, listeners also get onBeforeCall and onAfterCall for it.
					SessionManager.invoke(null, "system.logoff", null);
				} catch (final Throwable e) {
				}
			}

			// Checked again because the logoff went through invoke, which can replace or clear the
			// session.
			if (SessionManager.session != null) {
				SessionManager.session.disconnect();
			}

			for (int i = 0; i < SessionManager.listeners.size(); i++) {
				final SessionListener l = (SessionListener) SessionManager.listeners.get(i);
				l.onDisconnect();
			}

			SessionManager.session = null;
			SessionManager.server = null;
		}
	}

	/**
	 * Calls service with args and no streams, receiver or result caster.
	 */
	public static XmlElement invoke(final Component parent, final String service,
			final String args) {
		return SessionManager.invokeWithCallback(parent, service, args, null, null);

	}

	private static XmlElement invokeWithCallback(final Component parent, final String service,
			final String args, final NamedStream stream, final OutputSink receiver) {
		return SessionManager.invokeWithWriter(parent, (XmlDocDefnWriter) null, service, args, null, null, null);
	}

	/**
	 * A single stream becomes a one-element list; a null stream becomes a null list.
	 */
	public static XmlElement invokeWithWriter(final Component parent,
			final XmlDocDefnWriter defn, final String service, final String args,
			final NamedStream stream, final OutputSink receiver, final TypeCast result_caster) {
		List<NamedStream> stream_list = null;
		if (stream != null) {
			stream_list = new ArrayList<NamedStream>(1);
			stream_list.add(stream);
		}
		return SessionManager.invokeWithList(parent, defn, service, args, stream_list, receiver, result_caster);
	}

	/**
	 * Runs a request on the current session, prompting for login if there is none. Session expiry
	 * always leads to a login prompt. A plain or SSL connect failure leads to one only if the host
	 * may be retried, after it is blocked. The request then runs again on the new session. If the
	 * prompt is cancelled, the connect error is thrown, or "Not connected." after expiry.
	 */
	public static XmlElement invokeWithList(final Component parent,
			final XmlDocDefnWriter defn, final String service, final String args,
			final List<NamedStream> streams, final OutputSink receiver,
			final TypeCast result_caster) {
		try {
			//
			// Check that a session exists and that it is plausibly valid
			//
			boolean reconnected;
			if (SessionManager.session == null) {
				reconnected = SessionManager.reconnectWithPrompt("Reconnecting");

				if (!reconnected) {
					throw new Exception("Not connected.");
				}
			}
			//
			// Notify listeners that a call will be made and send it
			//
			SessionManager.notifyBefore(parent);

			try {
				while (true) {
					Exception conn_error = null;
					String retry_reason;
					try {
						final ServiceRequest request = new ServiceRequest(SessionManager.session, defn, service,
								args, 0, result_caster);
						try {
							return request.execute(streams, receiver);
						} finally {
							// Closed whether execute returns or throws.
							request.close();
						}
						//
						// If connecting to the destination failed and the host
						// may be retried, block it and reconnect.
						//
					} catch (final ServerClient.ExSessionInvalid e) {
						retry_reason = "Session timed out";
					} catch (final RemoteServer.ExConnect e) {
						if (HostAddress.canRetry(SessionManager.server.host)) {
							conn_error = e;
							HostAddress.blockHost(SessionManager.server.host);
							retry_reason = "Destination has changed";
						} else {
							throw e;
						}
					} catch (final RemoteServer.ExSSLConnect e) {
						if (HostAddress.canRetry(SessionManager.server.host)) {
							conn_error = e;
							HostAddress.blockHost(SessionManager.server.host);
							retry_reason = "Destination has changed";
						} else {
							throw e;
						}
					}
					//
					// Request a password from the user (and possibly a host)
					//
					reconnected = SessionManager.reconnectWithPrompt(retry_reason);

					if (!reconnected) {
						if (conn_error == null) {
							throw new Exception("Not connected.");
						} else {
							throw conn_error;
						}
					}
					//
					// If there are any streams, prepare them for the retried
					// request
					//
					if (streams != null) {
						for (int i = 0; i < streams.size(); i++) {
							final NamedStream stream = (NamedStream) streams.get(i);
							stream.reopen();
						}
					}
				}
			} finally {
				SessionManager.notifyAfter(parent);
			}
		} catch (final Throwable t) {
			throw SessionManager.rethrowUnchecked(t);
		}
	}

	/**
	 * Same reconnect pattern as runWithSession, but returns the operation's result. Only session
	 * expiry leads to a retry, and the whole operation runs again.
	 */
	public static Object evaluate(final Component parent, final PingOperation operation) {
		try {
			// Check that a session exists and that it is plausibly valid
			boolean reconnected;
			if (SessionManager.session == null) {
				reconnected = SessionManager.reconnectWithPrompt("Reconnecting");

				if (!reconnected) {
					throw new Exception("Not connected.");
				}
			}
			//
			// Notify listeners that a call will be made and send it
			//
			SessionManager.notifyBefore(parent);

			try {
				while (true) {
					try {
						return operation.execute(SessionManager.session);
					} catch (final ServerClient.ExSessionInvalid ex) {
						reconnected = SessionManager.reconnectWithPrompt("Session timed out");

						if (!reconnected) {
							throw ex;
						}
					}
				}
			} finally {
				SessionManager.notifyAfter(parent);
			}
		} catch (final Throwable t) {
			throw SessionManager.rethrowUnchecked(t);
		}
	}

	// Throws any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
		// The cast is erased at run time, so any Throwable, checked or not, is thrown as is. The
		// RuntimeException return type lets callers write throw rethrowUnchecked(t); it never
		// returns normally.
		throw (T) thrown;
	}

	private static RemoteServer server = null;
	/**
	 * Package-visible so PasswordCheckCallback can call services on it directly.
	 */
	static ServerSession2 session = null;
	private static List listeners = new ArrayList(
			2);
	private static boolean sharedClient = false;
	private static Vector pending = null;
	private static SessionLock lock = null;
}
