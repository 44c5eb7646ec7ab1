package app.core;

import arc.mf.client.ConnectionSecurityStatus;
import arc.mf.client.RemoteServer;
import arc.shell.Shell;
import arc.streams.InputStreamReplicator;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Joins the terminal window, its shell and the session. Lines typed in the window run through the
 * shell; at each login the shell gets the terminal's commands and one command per service of the
 * server; and the console log follows the logging settings.
 */
public final class ConsoleController implements ConsoleListener, SessionListener, FileOperation {
    public AtermWindow frame;
    public Shell shell;
    /**
     * Commands of the shell, for completion; null until the first login.
     */
    private CommandTable commands;
    private ServerSession2 session;
    private ConnectionSettings address;
    private Credentials credentials;

    public ConsoleController() {
        SessionManager.addListener(this);
        LoggingSettings.addListener(this);
    }

    /**
     * Whether the server trusts this client's connection: only an encrypted connection that
     * authenticated with a client certificate is trusted.
     */
    public final ConnectionSecurityStatus getSecurityStatus() {
        if (this.address == null) {
            return ConnectionSecurityStatus.UNKNOWN;
        }
        if (!this.address.encrypted) {
            return ConnectionSecurityStatus.OPEN;
        }
        return this.credentials != null && this.credentials.keyEntry != null ? ConnectionSecurityStatus.TRUSTED
                : ConnectionSecurityStatus.UNTRUSTED;
    }

    /**
     * Fills the shell with the terminal's commands and the server's services, read again from the
     * server.
     */
    public final void setupSession() {
        RemoteServer server = SessionManager.getServer();
        server.unloadServices();
        CommandShell ctx = CommandShell.ofComponent(this.frame).withDefaults().withConsole(this.frame).withLogging(this)
                .connect(server, this.session, null);
        ctx.register("srefresh", new ServiceRefreshCommand(this, (byte) 0));
        this.shell.reset();
        this.shell.addCommands(ctx.commands.getCommands());
        this.commands = ctx.commands;
    }

    @Override
    public final void execute(String line) {
        // Like the command line client, the result is not printed: commands print their own output.
        try {
            this.shell.eval(line);
        } catch (Throwable t) {
            this.shell.out.println("error: " + t.getMessage());
        }
    }

    @Override
    public final Collection complete(String input) {
        // Only the command name, the first word, is completed.
        List candidates = new ArrayList();
        if (this.commands != null && input.indexOf(' ') < 0) {
            for (Iterator i = this.commands.getCommandNames().iterator(); i.hasNext();) {
                String name = (String) i.next();
                if (name.startsWith(input)) {
                    candidates.add(new CompletionCandidate(name));
                }
            }
        }
        return candidates;
    }

    /**
     * Runs on the event thread, inside the login dialog's loop.
     */
    @Override
    public final void onLogin(ServerSession2 session, ConnectionSettings address) {
        this.session = session;
        this.address = address;
        try {
            this.credentials = LoginDialog.getInstance().getCredentials();
        } catch (Throwable t) {
            throw Utils.toUnchecked(t);
        }
        // transfers show in the status bar and can be aborted there
        session.transferMonitor = new InputStreamReplicator(this.frame);
        setupSession();
        SwingUtilities.invokeLater(new SecurityStatusUpdater(this, this.credentials, address));
    }

    @Override
    public final void onBeforeCall(java.awt.Component parent) {
    }

    @Override
    public final void onAfterCall(java.awt.Component parent) {
    }

    @Override
    public final void onDisconnect() {
        this.session = null;
    }

    /**
     * Called when the logging settings change: closes any console log, then, if logging is
     * enabled, logs all further output to a new file in the logging directory.
     */
    @Override
    public final void perform() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException {
        this.frame.resetOutput();
        if (this.frame.secondaryOutput != null) {
            this.frame.secondaryOutput.close();
            this.frame.secondaryOutput = null;
        }
        File log = null;
        File dir = LoggingSettings.getLogDirectory();
        if (dir != null && LoggingSettings.isEnabled()) {
            log = new File(dir, "aterm-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".log");
            StreamHandle handle = new StreamHandle(log);
            this.frame.outStream.streams.add(handle);
            this.frame.secondaryOutput = handle;
            this.frame.redirected = true;
        }
        LoggingSettings.setBaseDirectory(log);
    }
}
