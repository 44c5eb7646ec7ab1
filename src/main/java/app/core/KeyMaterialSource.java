/*
 * Implemented by DefaultTrustStore, which reports the type JAVA and no alternate password.
 */
package app.core;

import java.io.File;

// A key material file together with its type and passwords.
public interface KeyMaterialSource {

    String getType();

    File getFile();

    PasswordSource getPassword();

    PasswordSource getAlternatePassword();
}
