/*
 * Reports where the trust store lives and what its password is, reading system properties on every
 * call. An explicit javax.net.ssl.trustStore path wins, and the result is null if that file does
 * not exist. Otherwise jssecacerts and then cacerts under java.home/lib/security are tried. The
 * password comes from javax.net.ssl.trustStorePassword only when the explicit path exists; in
 * every other case the password held in the field is returned.
 */
package app.core;

import java.io.File;

// Locates the JDK's trust store file and its password from the system properties.
public final class DefaultTrustStore implements KeyMaterialSource {
    private PasswordSource password = null;

    public DefaultTrustStore(PasswordSource password) {
        this.password = password;
    }

    @Override
    public final File getFile() {
        String filePath = null;
        File file = null;
        // An explicit path is never followed by the JDK locations, even when it points at a
        // missing file.
        if ((filePath = System.getProperty("javax.net.ssl.trustStore")) != null) {
            file = new File(filePath);
            if (isUsableFile(file)) {
                return file;
            }
            return null;
        }
        // jssecacerts is preferred over cacerts, in the same order the JDK uses when it looks up
        // its default trust store.
        file = new File(getSecurityDirectory(), "jssecacerts");
        if (!isUsableFile(file)) {
            file = new File(getSecurityDirectory(), "cacerts");
        }
        if (!isUsableFile(file)) {
            Utils.raiseException(new Exception("SSL cipher suite is anonymous, does not perform any authentication, and thus does not need a truststore"));
        }
        return file;
    }

    private static boolean isUsableFile(File file) {
        if (!FileUtils.exists(file)) {
            return false;
        }
        return true;
    }

    private static File getSecurityDirectory() {
        File file = null;
        String javaHome = System.getProperty("java.home");
        String fileSeparator = File.separator;
        if (javaHome != null) {
            file = new File(javaHome, fileSeparator + "lib" + fileSeparator + "security" + fileSeparator);
        } else {
            Utils.raiseException(new Exception("System propety JAVA_HOME is not set."));
        }
        return file;
    }

    @Override
    public final String getType() {
        return "JAVA";
    }

    @Override
    public final PasswordSource getPassword() {
        String filePath = null;
        File file = null;
        if ((filePath = System.getProperty("javax.net.ssl.trustStore")) != null) {
            file = new File(filePath);
            if (isUsableFile(file)) {
                String passwordText = System.getProperty("javax.net.ssl.trustStorePassword");
                if (passwordText != null) {
                    // The field is overwritten here, so later calls keep returning this password,
                    // or null, even if the properties change afterwards.
                    password = new CharPassword(passwordText.toCharArray());
                } else {
                    password = null;
                }
            }
        }
        return password;
    }

    @Override
    public final PasswordSource getAlternatePassword() {
        return null;
    }
}
