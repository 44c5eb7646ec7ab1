/*
 * Supplies the X509KeyManager that SSLContextFactory installs in a new context.
 */
package app.core;

import javax.net.ssl.X509KeyManager;

public interface KeyManagerSource {
    X509KeyManager getKeyManager();
}
