/*
 * Gets each new password typed into the password-change dialog and asks the server whether it is
 * acceptable. It takes the address, proxy and current credentials from the parent LoginDialog and
 * reconnects through SessionManager.connect. It then sends an XML request to
 * authentication.domain.password.check and updates the strength bar, message area and change
 * button from the reply. Any failure is turned into a FailureInfo by ExceptionFailureMapper and
 * shown in the dialog.
 */
package app.core;

import java.awt.Color;
import java.util.Iterator;

import arc.exception.FailureInfo;
import arc.mf.client.gui.PasswordChangeDialog;

final class PasswordCheckCallback implements MessageSink {
	@Override
	public final void accept(final String new_password) {
		try {
			final ConnectionSettings address = this.parent.buildConnectionSettings();
			final ServerEndpoint endpoint = this.parent.getProxySettings();
			final Credentials credentials = this.parent.getCredentials();

			// An empty password resets the strength to 0 and returns before any connection or
			// server call.
			if (StringJoiner.isEmpty(new_password)) {
				this.dialog.setStrength(0, "Strength");
				return;
			}
			this.dialog.clearMessage();
			// connect closes any current session first, so the service call below runs on a new
			// session.
			SessionManager.connect(address, endpoint);

			final StringXmlWriter w = new StringXmlWriter();
			w.writeField("domain", null, credentials.domain);
			w.writeField("user", null, credentials.user);
			// The password already held in the login credentials is sent as old-password.
			w.writeField("old-password", null, credentials.password);
			w.writeField("password", null, new_password);
			//
			// Ask the server whether the new password is acceptable
			//
			final XmlElement result = SessionManager.session.callService(
					"authentication.domain.password.check", w.toXmlString());
			// Throws if the reply has no valid value, and the catch below then shows that failure.
			boolean valid = result.getBooleanOrThrow("valid");
			if (valid) {
				this.dialog.strengthBar.setForeground(Color.GREEN);
				this.dialog.validationEnabled = true;
				this.dialog.updateButtonState();
			} else {
				final java.util.Collection reasons = result.selectNodeSet("reason", false);
				String message = null;

				this.dialog.strengthBar.setForeground(Color.RED);
				// Only the first reason is shown. With no reasons, the message area keeps the text
				// left by clearMessage.
				if (Utils.isNotEmpty(reasons)) {
					final Iterator i = reasons.iterator();
					if (i.hasNext()) {
						message = (String) i.next();
					}
					this.dialog.messageArea.setText(message);
				}
				this.dialog.validationEnabled = false;
				this.dialog.changeButton.setEnabled(false);
			}
			// Runs for valid and invalid replies alike, taking the score from the strength
			// element's attribute and the label from its text.
			this.dialog.setStrength(result.getInt("strength/@score"),
					result.selectValue("strength"));
		} catch (final Throwable ex) {
			final FailureMapper mapper = new ExceptionFailureMapper(this.parent);
			final FailureInfo failure = mapper.toFailureInfo(ex);
			// Only fatal failures print a stack trace. Every failure is still shown in the dialog.
			if (failure.severity == FailureInfo.Severity.FATAL) {
				ex.printStackTrace();
			}
			this.dialog.showFailure(failure);
		}
	}

	PasswordCheckCallback(final PasswordChangeDialog dialog, final LoginDialog parent) {
		this.dialog = dialog;
		this.parent = parent;
	}

	private PasswordChangeDialog dialog;
	private LoginDialog parent;
}
