package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.mf.client.gui.PasswordChangeDialog;
import arc.shell.Shell;
import arc.xml.XmlMvDoc;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The terminal window as aterm.main joins it, logged on to the stand-in server through the login
 * dialog.
 */
class TerminalWindowTest {
	static Process server;
	static String port;
	static AtermWindow window;
	static PrintStream stdout = System.out;

	@BeforeAll
	static void logon() throws Exception {
		File users = File.createTempFile("users", ".txt");
		users.deleteOnExit();
		Files.writeString(users.toPath(), "d old oldpass1\n");
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/StandInServer.java",
				"--domain", "d", "--user", "u", "--password", "p", "--users", users.getPath(), "--password-expired", "d:old",
				"--http-port", "free").redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()));
		for (String line; !"ready".equals(line = in.readLine());) {
			assertNotNull(line, "the stand-in server did not start");
			if (line.startsWith("http "))
				port = line.split(" ")[2];
		}
		if (System.getProperty("arcitecta.config") == null)
			System.setProperty("arcitecta.config", Files.createTempDirectory("aterm").toString());
		ConfigStore.setConfigFile(new XmlMvDoc().getProperties("aterm"));
		ConsoleController controller = new ConsoleController();
		window = new AtermWindow(controller, "aterm");
		controller.frame = window;
		controller.shell = new Shell(new MultiPrintStream(window.outStream));
		LoginDialog.setInstance(new LoginDialog(1, window, "Login", null, ""));
		PasswordChangeDialog.setInstance(new PasswordChangeDialog(window, "Change Password", null, ""));
		onEdt(() -> { window.setVisible(true); return null; });
		FutureTask<Boolean> login = new FutureTask<>(SessionManager::tryReconnect);
		new Thread(login).start();
		LoginDialog dialog = LoginDialog.getInstance();
		// a failed logon shows its reason in the dialog, which stays up for another try
		submit(dialog, "u", "wrong");
		waitFor(() -> dialog.isShowing() && "Authentication failure".equals(onEdt(dialog.messageLabel::getText)));
		submit(dialog, "u", "p");
		assertTrue(login.get(30, TimeUnit.SECONDS));
		waitFor(window.textArea::isEnabled);
	}

	static void submit(LoginDialog dialog, String user, String password) throws Exception {
		waitFor(dialog::isShowing);
		onEdt(() -> {
			dialog.serverBox.setSelectedItem("127.0.0.1");
			dialog.transportBox.setSelectedItem("HTTP");
			dialog.portField.setText(port);
			dialog.domainField.setText("d");
			dialog.userField.setText(user);
			dialog.passwordField.setText(password);
			dialog.closeWithResult(1);
			return null;
		});
	}

	@AfterAll
	static void stop() {
		System.setOut(stdout);
		server.destroy();
	}

	@Test
	void logonShowsTheServer() throws Exception {
		assertTrue(window.getTitle().endsWith("@ 127.0.0.1"));
		assertTrue(run("server.ping").contains(":time -millis"));
	}

	@Test
	void typedLineRunsInShell() throws Exception {
		assertTrue(run("puts [expr 6*7]").endsWith("puts [expr 6*7]\n42\n> "));
	}

	@Test
	void upRecallsTheLastLine() throws Exception {
		run("puts again");
		key(KeyEvent.VK_UP);
		assertEquals("puts again", onEdt(window::getCurrentInput));
		onEdt(() -> { window.setInputLine(""); return null; });
	}

	@Test
	void tabCompletesCommandName() throws Exception {
		onEdt(() -> { window.textArea.append("system.service.li"); return null; });
		key(KeyEvent.VK_TAB);
		assertEquals("system.service.list", onEdt(window::getCurrentInput));
		onEdt(() -> { window.setInputLine(""); return null; });
	}

	@Test
	void clearEmptiesTheWindow() throws Exception {
		assertEquals("> ", run("clear"));
	}

	@Test
	void displaySetsFontSizeAndSavedSettingsComeBack() throws Exception {
		run("display font-size 21");
		assertEquals(21, window.getFontSize());
		run("display save");
		run("display font-size 12");
		// what a logon does (SecurityStatusUpdater)
		onEdt(() -> { DisplayCommand.loadSettings(window); return null; });
		assertEquals(21, window.getFontSize());
	}

	@Test
	void loggingEnableSetsTheDirectory() throws Exception {
		LoggingSettings.configure(null, false);
		File dir = Files.createTempDirectory("logs").toFile();
		run("logging enable " + dir.getPath());
		assertTrue(LoggingSettings.isEnabled());
		assertEquals(dir.getAbsolutePath(), LoggingSettings.getLogPath());
		run("logging disable");
	}

	@Test
	void abortStopsAnUploadAfterOtherCalls() throws Exception {
		File big = File.createTempFile("upload", ".bin");
		big.deleteOnExit();
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			f.setLength(512 << 20);
		}
		assertTrue(run("server.ping").contains(":time -millis"));
		// the user presses abort whenever it is enabled, until the upload stops; then calls work again
		JButton abort = button(window, "abort");
		AtomicBoolean stop = new AtomicBoolean();
		Thread user = new Thread(() -> {
			try {
				while (!stop.get())
					SwingUtilities.invokeAndWait(() -> { if (abort.isEnabled()) abort.doClick(0); });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		user.start();
		String t = run("server.ping :in file:" + big.getPath());
		stop.set(true);
		assertTrue(t.endsWith("error: Aborted\n> "));
		assertTrue(run("server.ping").contains(":time -millis"));
		assertFalse(abort.isEnabled());
	}

	@Test
	void callOnAnEndedSessionLogsOnAgainAndSendsItsInputAgain() throws Exception {
		run("set x hello");
		run("system.logoff");
		onEdt(() -> { window.textArea.append("server.ping :in variable:/x"); return null; });
		String before = onEdt(window.textArea::getText);
		key(KeyEvent.VK_ENTER);
		submit(LoginDialog.getInstance(), "u", "p");
		waitFor(() -> window.textArea.isEnabled() && !window.busy && !onEdt(window.textArea::getText).equals(before)
				&& onEdt(window.textArea::getText).endsWith("> "));
		assertTrue(onEdt(window.textArea::getText).endsWith(":size -bytes \"5\"\n> "));
	}

	@Test
	void expiredPasswordIsChangedInItsDialog() throws Exception {
		FutureTask<Boolean> login = new FutureTask<>(SessionManager::tryReconnect);
		new Thread(login).start();
		submit(LoginDialog.getInstance(), "old", "oldpass1");
		PasswordChangeDialog change = PasswordChangeDialog.getInstance();
		waitFor(change::isShowing);
		onEdt(() -> {
			// each new password typed is checked with the server
			PasswordChangeDialog.getNewPasswordField(change).setText("short");
			assertFalse(change.validationEnabled);
			return null;
		});
		// a wrong current password shows its failure in the dialog, and the next try goes ahead
		for (String current : new String[] { "wrongpass", "oldpass1" }) {
			waitFor(change::isShowing);
			onEdt(() -> {
				PasswordChangeDialog.getNewPasswordField(change).setText("newpass#2");
				PasswordChangeDialog.getConfirmPasswordField(change).setText("newpass#2");
				change.currentPasswordField.setText(current);
				change.changeButton.doClick();
				return null;
			});
			if (current.startsWith("wrong"))
				waitFor(() -> change.isShowing() && "Authentication failure".equals(onEdt(change.messageArea::getText)));
		}
		assertTrue(login.get(30, TimeUnit.SECONDS));
		waitFor(window.textArea::isEnabled);
		ServerSession2 session = new RemoteServer("127.0.0.1", Integer.parseInt(port), true, false).connectSession();
		assertThrows(ServerClient.ExAuthenticationFailure.class, () -> session.logon("d", "old", "oldpass1"));
		session.logon("d", "old", "newpass#2");
	}

	@Test
	void closeAsksBeforeExit() throws Exception {
		SwingUtilities.invokeLater(() -> window.dispatchEvent(new java.awt.event.WindowEvent(window, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> confirmation() != null);
		onEdt(() -> { button(confirmation(), "No").doClick(); return null; });
		waitFor(() -> confirmation() == null);
		assertTrue(window.isDisplayable());
	}

	/** Types the line, presses Enter and returns the window's text once the next prompt shows. */
	static String run(String line) throws Exception {
		onEdt(() -> { window.textArea.append(line); return null; });
		String before = onEdt(window.textArea::getText);
		key(KeyEvent.VK_ENTER);
		waitFor(() -> window.textArea.isEnabled() && !window.busy && !onEdt(window.textArea::getText).equals(before)
				&& onEdt(window.textArea::getText).endsWith("> "));
		return onEdt(window.textArea::getText);
	}

	static void key(int code) throws Exception {
		onEdt(() -> {
			window.textArea.dispatchEvent(new KeyEvent(window.textArea, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	static JDialog confirmation() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && "Confirm exit".equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	static JButton button(java.awt.Container c, String label) {
		for (java.awt.Component child : c.getComponents())
			if (child instanceof JButton && label.equals(((JButton) child).getText()))
				return (JButton) child;
			else if (child instanceof java.awt.Container && button((java.awt.Container) child, label) != null)
				return button((java.awt.Container) child, label);
		return null;
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			return task.call();
		FutureTask<T> f = new FutureTask<>(task);
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}
}
