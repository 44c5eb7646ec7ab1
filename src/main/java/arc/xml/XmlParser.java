package arc.xml;

import app.core.LoginDialog;
import app.core.MfaCountdownRunnable;
import app.core.MfaNotificationRunnable;
import app.core.MfaResetRunnable;
import app.core.TransferListener;

import javax.swing.SwingUtilities;

/**
 * Relays transfer events to a LoginDialog, queuing each UI update on the Swing event thread with
 * invokeLater, which runs tasks in the order they were queued.
 */
public class XmlParser implements TransferListener {

	private LoginDialog window;

	public XmlParser(LoginDialog w) {
		this.window = w;
	}

	@Override
	public void onStatus(String status, String cmd, long graceTime) {
		LoginDialog w = this.window;
		SwingUtilities.invokeLater(new MfaNotificationRunnable(w,graceTime,status,cmd));
		// Queued after the notification, so it runs once the notification has run.
		SwingUtilities.invokeLater(() -> w.setDialogState(true, false));
	}

	@Override
	public void onProgress(long timeRemaining, long totalTime) {
		LoginDialog w = this.window;
		SwingUtilities.invokeLater(new MfaCountdownRunnable(w,totalTime));		
	}

	@Override
	public void onComplete() {
		LoginDialog w = this.window;
		SwingUtilities.invokeLater(new MfaResetRunnable(w));
		// Unlike the reset, dispose is not queued; it runs at once on whatever thread calls
		// onComplete.
		this.window.dispose();
	}

}
