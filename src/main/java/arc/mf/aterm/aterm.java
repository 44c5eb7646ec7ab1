/*
 * Entry point of the terminal application. With any arguments it hands them to Execute.main. With
 * none, it sets the authentication handler, loads the aterm configuration, and initializes host
 * addresses and archive formats. It then builds the window, wires the controller, shell and URL
 * listener together, installs the login and password-change dialogs, and tries to reconnect a
 * session.
 */
package arc.mf.aterm;

import app.core.ArchiveFormatOne;
import app.core.ArchiveFormatTwo;
import app.core.ArchiveFormatThree;
import app.core.ArchiveFormatFour;
import app.core.VersionInfo;
import app.core.AtermWindow;
import app.core.AuthRequest;
import app.core.ConfigStore;
import app.core.ConsoleController;
import app.core.DockIconSetter;
import app.core.JarFormat;
import app.core.LoginDialog;
import app.core.MultiPrintStream;
import app.core.SessionManager;
import app.core.UrlTransformerLoader;
import arc.archive.ArchiveRegistry;
import arc.mf.client.ServerClient;
import arc.mf.client.gui.PasswordChangeDialog;
import arc.mf.command.Execute;
import arc.network.HostAddress;
import arc.shell.Shell;
import arc.utils.DateTime;
import arc.xml.XmlMvDoc;

import java.io.PrintStream;
import java.net.URL;

import javax.swing.ImageIcon;

public class aterm {

    private static String title = null;

    public static void main(String[] args) {
        // Set before anything else, so that JAXP transformer lookups pick up Saxon's factory.
        System.setProperty("javax.xml.transform.TransformerFactory", "net.sf.saxon.TransformerFactoryImpl");
        if (args.length > 0) {
            Execute.main(args);
        } else {
            try {
                ServerClient.setHandler(new AuthRequest("ATERM"));
                ConfigStore.setConfigFile(new XmlMvDoc().getProperties("aterm"));
                HostAddress.initialize();
                registerArchives();
                // The icon is looked up on the classpath; when it is absent, the window and dock
                // icons are skipped.
                URL url = new Object().getClass().getResource("/arc/mf/aterm/aterm16.png");
                if (url != null) {
                    new ImageIcon(url);
                }

                ConsoleController controller = new ConsoleController();
                AtermWindow window = new AtermWindow(controller, getTitle());
                // Window and controller refer to each other, so the frame is linked only after the
                // window exists.
                controller.frame = window;
                if (url != null) {
                    window.setIconImage(new ImageIcon(url).getImage());
                    DockIconSetter.setAppIcon("/arc/mf/aterm/aterm16.png");
                }

                window.setVisible(true);
                // Shell output goes to the window's output stream.
                Shell shell = new Shell(new MultiPrintStream(new PrintStream[] {window.outStream}));
                controller.shell = shell;
                UrlTransformerLoader loader = new UrlTransformerLoader();
                shell.listener = loader;
                // HTML banner for the login dialog, built from the current year and the version
                // string.
                String loginMessage = "<html><div style=\"font: 14pt tahoma\"><p style=\"font-size: 16\"><b>Mediaflux<sup><font size=\"-1\">&#174;</font></sup> Command-line Terminal</b></p><p>&copy; Example Software Inc. 2002-" + DateTime.currentYear() + "</p><br><p>Version: " + VersionInfo.getInstance().get("version") + "</p></div></html>";
                LoginDialog.setInstance(new LoginDialog(1, window, "Login", null, loginMessage));
                LoginDialog.getInstance().loadSettings();
                PasswordChangeDialog.setInstance(new PasswordChangeDialog(window, "Change Password", null, "<html><div style=\"font: 14pt tahoma\"><p>Your password has expired and needs to be<br/>changed immediately.<br/><br/></p><p>Please enter your new password, confirmation of the<br/>new password and re-enter your current password.</p></div></html>"));
                SessionManager.enableSharing(true);
                // When reconnecting fails, the process exits with status 0.
                if(!SessionManager.tryReconnect()) {
                    System.exit(0);
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static String getTitle() {
        // Built on the first call, then reused from the static field.
        if (title == null) {
            title = "Mediaflux terminal [" + VersionInfo.getInstance().get("version") + "]";
        }
        return title;
    }

    /**
     * Registers five archive formats with ArchiveRegistry; main does this before the window opens.
     */
    public static void registerArchives() {
        ArchiveRegistry.register(new ArchiveFormatOne());
        ArchiveRegistry.register(new JarFormat());
        ArchiveRegistry.register(new ArchiveFormatTwo());
        ArchiveRegistry.register(new ArchiveFormatThree());
        ArchiveRegistry.register(new ArchiveFormatFour());
    }
}
