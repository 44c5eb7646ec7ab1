/*
 * Builds key-material sources for two stores from the "key-store" and "java-key-store" sections of
 * an XmlMvDoc. A missing section or a missing password falls back to a fixed built-in password for
 * that store, and a missing key-store file path falls back to the document's "certs" file.
 */
package arc.mf.client;

import app.core.CharArrayPassword;
import app.core.CharPassword;
import app.core.ConfigFile;
import app.core.DefaultTrustStore;
import app.core.KeyMaterial;
import app.core.KeyMaterialSource;
import app.core.PasswordSource;
import app.core.XmlElement;
import arc.mf.client.SecurityRepositories.KeyStore;
import arc.xml.XmlMvDoc;

import java.io.File;

public final class KeyStoreConfigurationFactory {

    final private XmlMvDoc doc;

    public KeyStoreConfigurationFactory(XmlMvDoc doc) {
        this.doc = doc;
    }

    /**
     * Used for the key-store when its section or its password element is absent.
     */
    private static final PasswordSource atermDefaultPassword = new CharArrayPassword(
            new char[] {
                    'p', 'a', 's', 's', 'w', 'o', 'r', 'd'
            });

    /**
     * Used for the Java store when its section or its password element is absent.
     */
    private static final PasswordSource javaDefaultPassword = new CharArrayPassword(
            new char[] {
                    'c', 'h', 'a', 'n', 'g', 'e', 'i', 't'
            });

    public KeyMaterialSource createKeyStoreConfig() {
        ConfigFile src = doc.getProperties("key-store");
        XmlElement config = src.getConfig();
        if (config == null) {
            // With no section, the certs location is used with the default password, and no store
            // type is passed.
            return new KeyMaterial(getCertsDirectory(), atermDefaultPassword,
                    null);
        }
        String type = getElementValue(config, "type");
        String filePath = getElementValue(config, "file");
        // An absent "file" element falls back to the certs location.
        File file = filePath == null ? getCertsDirectory() : new File(filePath);
        PasswordSource password = passwordFor(config, KeyStore.ATERM);
        return new KeyMaterial(type, file, password, null);
    }

    /**
     * Only the password element is read; the store itself always comes from DefaultTrustStore.
     */
    public KeyMaterialSource createJavaKeyStoreConfig() {
        ConfigFile src = doc.getProperties("java-key-store");
        XmlElement config = src.getConfig();
        if (config == null) {
            return new DefaultTrustStore(javaDefaultPassword);
        }
        PasswordSource password = passwordFor(config, KeyStore.JAVA);
        return new DefaultTrustStore(password);
    }

    private PasswordSource passwordFor(XmlElement config,
            KeyStore type) {
        // A configured password, even an empty one, replaces the store's default.
        String password = getElementValue(config, "password");
        if (password == null) {
            if (type == KeyStore.ATERM) {
                return atermDefaultPassword;
            } else if (type == KeyStore.JAVA) {
                return javaDefaultPassword;
            }
        }
        return new CharPassword(password.toCharArray());
    }

    private File getCertsDirectory() {
        return doc.getFile("certs");
    }

    private static String getElementValue(XmlElement xe,
            String name) {
        try {
            // Errors are rethrown, while any other failure returns null, so a failed lookup looks
            // the same as an absent element.
            XmlElement e = xe.findOrCreateNode(name, false);
            if (e == null) {
                return null;
            }
            return e.getValue();
        } catch (Throwable t) {
            if (t instanceof Error) {
                throw (Error) t;
            }
            return null;
        }
    }
}
