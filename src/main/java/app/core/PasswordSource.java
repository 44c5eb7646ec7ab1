/*
 * Supplies password characters, such as the trust store password from DefaultTrustStore.
 */
package app.core;

public interface PasswordSource {
    char[] getChars();
}
