/*
 * Resolves files in a configuration directory named by a system property, or a fixed folder under
 * user.home when the property is unset, and wraps properties files there in ConfigFile objects.
 */
package arc.xml;

import app.core.ConfigFile;

import java.io.File;

public class XmlMvDoc {

	private static File getConfigDir() {
		File dir;
		// Read on each call, so a changed property affects later lookups.
		String cfgPath = System.getProperty("arcitecta.config");
		if (cfgPath == null) {
			File userHome = new File(System.getProperty("user.home"));
			dir = new File(userHome, ".Arcitecta");
		} else {
			dir = new File(cfgPath);
		}

		return dir;
	}

	public File getFile(String string) {
		return new File(XmlMvDoc.getConfigDir(), string);
	}

	public ConfigFile getProperties(String moduleName) {
		String name;
		if (moduleName == null) {
			name = "properties.xml";
		} else {
			// For example module "x" gives x-properties.xml, while null gives properties.xml.
			name = String.format("%s-properties.xml", moduleName);
		}
		File file = new File(XmlMvDoc.getConfigDir(), name);
		return new ConfigFile(file);

	}

}
