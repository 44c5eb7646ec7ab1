package app.core;

import java.security.KeyStore;

/**
 * Holds the credentials for connecting to a server: user and domain with a
 * password or token, or a private key entry.
 */
public final class Credentials {

    /** Server hostname */
    String host;

    /** Username for authentication */
    public String user;

    /** Authentication domain */
    public String domain;

    /** User password */
    public String password;

    /** Token */
    public String token;

    /** Role */
    public String role;

    /** Private key entry from a keystore */
    public KeyStore.PrivateKeyEntry keyEntry;

    /**
     * Default constructor.
     */
    public Credentials() {

    }

    /**
     * Constructs credentials with username and password.
     * 
     * @param host The server hostname
     * @param user The username
     * @param domain The authentication domain
     * @param password The password
     */
    public Credentials(String host, String domain, String user, String password) {
        // Token, role and key entry stay null with this constructor.
        this.host = host;
        this.user = user;
        this.domain = domain;
        this.password = password;
    }

    /**
     * Copy constructor; the private key entry is not copied.
     * 
     * @param mfCredentials The credentials to copy
     */
    public Credentials(Credentials mfCredentials) {
        // Each field copies the reference only. Later changes to either object's fields don't
        // affect the other.
        this.host = mfCredentials.host;
        this.user = mfCredentials.user;
        this.domain = mfCredentials.domain;
        this.password = mfCredentials.password;
        this.token = mfCredentials.token;
        this.role = mfCredentials.role;
    }

    /**
     * Constructs credentials with a private key entry.
     * 
     * @param host The server hostname
     * @param user The username
     * @param domain The authentication domain
     * @param keyEntry The private key entry from keystore
     */
    public Credentials(String host, String domain, String user, KeyStore.PrivateKeyEntry keyEntry) {
        // Password, token and role stay null. The key entry stands in for them.
        this.host = host;
        this.user = user;
        this.domain = domain;
        this.keyEntry = keyEntry;
    }

    /**
     * Updates credentials with new values.
     * 
     * @param host The new host
     * @param role The new role
     * @param token The new token
     * @param password The new password
     */
    public final void update(String host, String role, String token, String password) {
        // User, domain and key entry are kept. A null argument clears that field.
        this.host = host;
        this.role = role;
        this.token = token;
        this.password = password;
    }
}
