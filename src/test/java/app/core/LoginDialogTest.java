package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LoginDialogTest {

	@Test
	void settingsAreSavedAndLoadedAgain() throws Exception {
		File dir = Files.createTempDirectory("aterm").toFile();
		// the key and trust stores that the dialog lists stay out of the user's own configuration
		if (System.getProperty("arcitecta.config") == null)
			System.setProperty("arcitecta.config", dir.getPath());
		File file = new File(dir, "aterm-properties.xml");
		ConfigStore.setConfigFile(new ConfigFile(file));
		LoginDialog[] dialogs = new LoginDialog[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				LoginDialog d = dialogs[0] = new LoginDialog(1, new JFrame(), "Login", null, "");
				LoginDialog.setInstance(d);
				d.loadSettings();
				d.serverBox.setSelectedItem("host1");
				d.transportBox.setSelectedItem("TCP/IP");
				d.domainField.setText("d");
				d.proxyBox.setSelected(true);
				d.proxyPortField.setText("3128");
				d.directoryField.setText(dir.getPath());
				d.enabledBox.setSelected(true);
				d.saveSettings();
				ConfigStore.setConfigFile(new ConfigFile(file));
				dialogs[1] = new LoginDialog(1, new JFrame(), "Login", null, "");
				dialogs[1].loadSettings();
			} catch (Throwable t) {
				throw new RuntimeException(t);
			}
		});
		assertTrue(Files.readString(file.toPath()).contains("<address>host1</address>"));
		LoginDialog d = dialogs[1];
		assertEquals("host1", d.getServer());
		assertEquals("TCP/IP", d.getTransport());
		assertEquals(1967, d.getPort());
		assertTrue(d.proxyBox.isSelected());
		assertEquals("3128", d.proxyPortField.getText());
		assertEquals(dir.getPath(), d.directoryField.getText());
		assertTrue(d.enabledBox.isSelected());
	}
}
