/*
 * Updates the console window after a connection is made, then re-enables it for input. It sets the
 * title and a status line from the credentials and connection settings, then shows transport and
 * data security states in the status bar. Unless the server's first address is loopback, it prints
 * a warning for an unencrypted, unverified or untrusted connection. It then resets the progress
 * bar, enables and reloads the text area, flushes pending output and returns focus to it.
 */
package app.core;

import arc.mf.aterm.aterm;
import arc.mf.client.ConnectionSecurityStatus;

public final class SecurityStatusUpdater implements Runnable {

    private Credentials connection;
    private ConsoleController window;
    private ConnectionSettings connectionInfo;

    public SecurityStatusUpdater(ConsoleController console, Credentials connection, ConnectionSettings connectionInfo) {
        this.window = console;
        this.connection = connection;
        this.connectionInfo = connectionInfo;
    }

    @Override
    public final void run() {
        this.window.frame.setTitle(aterm.getTitle() + " @ " + this.connectionInfo.host);
        // The credential part is chosen in order: a token gives "identity token" or "'role'
        // token", otherwise user and domain, with "certificate: " added when a key entry is
        // present. For example, with no token, no key entry, user "admin", domain "system" and
        // port 443 the status is "admin:system - <label>:443".
        this.window.frame.setStatus((StringJoiner.isNotEmpty(this.connection.token) ? (this.connection.role == null ? "identity token" : "'" + this.connection.role + "' token") : (this.connection.keyEntry == null ? this.connection.user + ":" + this.connection.domain : this.connection.user + ":certificate: " + this.connection.domain)) + " - " + this.connectionInfo.getLabel() + ":" + this.connectionInfo.port);
        // Transport status is derived from whether the link is encrypted and whether peer
        // verification was turned off.
        ConnectionSecurityStatus transport = ConnectionSecurityStatus.fromTransport(this.connectionInfo.encrypted, !this.connectionInfo.verifyPeer);
        ConnectionSecurityStatus data = this.window.getSecurityStatus();
        AtermWindow frame = this.window.frame;
        ProgressPanel statusBar = frame.statusBar;
        // When both states are OPEN the bar is reset and only the data state is shown; otherwise
        // the transport state, a ":" separator and the data state are shown side by side.
        if (transport == ConnectionSecurityStatus.OPEN && data == ConnectionSecurityStatus.OPEN) {
            statusBar.reset();
            statusBar.setStatusLabel(statusBar.rateLabel, statusBar.secondaryStores, data);
        } else {
            statusBar.setStatusLabel(statusBar.statusLabel, statusBar.storesByStatus, transport);
            statusBar.iconLabel.setText(":");
            statusBar.setStatusLabel(statusBar.rateLabel, statusBar.secondaryStores, data);
        }
        try {
            // Warn about insecure connections unless the server is on the local machine
            if (!LocalAddress.isLoopback(this.connectionInfo.getFirstAddress())) {
                StringBuffer message = new StringBuffer();
                if (transport == ConnectionSecurityStatus.OPEN) {
                    message.append("WARNING: You have connected to the server without any encryption.");
                    message.append("\nThis means that someone could steal your sensitive information.");
                } else if (transport != ConnectionSecurityStatus.TRUSTED) {
                    message.append("WARNING: You have connected to the server without verifying its identity.");
                    message.append("\nThis means that someone could impersonate the server and steal your sensitive information.");
                }
                if (data != ConnectionSecurityStatus.TRUSTED) {
                    // A blank line separates the trust notice from a transport warning only when
                    // one was written.
                    if (message.length() > 0) {
                        message.append("\n\n");
                    }
                    message.append("The server does NOT trust this connection, and so may restrict the commands you are able to execute.");
                }
                if (message.length() > 0) {
                    message.append("\n");
                    frame.printAsync(message.toString(), false);
                }
            }
        } catch (Throwable th) {
        }
        statusBar.progressBar.reset();
        frame.textArea.setEnabled(true);
        DisplayCommand.loadSettings(frame);
        // Pending output is flushed only when the frame reports it is at the start of a fresh
        // line.
        if (frame.freshLine) {
            frame.flushOutput();
        }
        frame.textArea.requestFocus();
    }
}
