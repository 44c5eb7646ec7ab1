/*
 * Chooses which key-store alias the TLS layer uses for client and server authentication, and sends
 * every key and certificate lookup to the KeyStoreProvider's own key manager. For a server
 * handshake it first reads the SNI host name from the handshake session of the socket or engine.
 * It then scans the provider's aliases for a certificate that CertificateUtils.matchesHost
 * accepts, and if none matches it uses the configured alias or the TrustRepository default. Client
 * handshakes only consider the default alias. When StringJoiner.isNotEmpty rejects the chosen
 * alias, the provider's key manager makes the choice instead.
 */
package app.core;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509ExtendedKeyManager;

// Selects an alias by the requested server name or a default alias,
// otherwise falls back to the key store's own key manager.
final class AliasKeyManager extends X509ExtendedKeyManager {
    private final KeyStoreProvider keyStoreAccess;
    /**
     * A null value makes resolveDefaultAlias ask TrustRepository on every call, so a change there
     * takes effect at the next handshake without rebuilding this manager.
     */
    private String defaultAlias = null;

    // if defaultAlias is null then the repository's default alias is used
    public AliasKeyManager(KeyStoreProvider keyStoreAccess, String defaultAlias) {
        this.keyStoreAccess = keyStoreAccess;
        this.defaultAlias = defaultAlias;
    }

    /**
     * The default is worked out on each call and not cached at construction, so it follows
     * TrustRepository.getDefaultAlias as it is at handshake time.
     */
    private String resolveDefaultAlias() {
        if (defaultAlias == null) {
            return TrustRepository.getDefaultAlias();
        }
        return defaultAlias;
    }

    // find the alias whose certificate matches the host, else the default alias
    private String findMatchingAlias(String host) {
        // With no provider there is nothing to scan and no default is returned either, so
        // chooseServerAlias ends up returning null.
        if (keyStoreAccess == null) {
            return null;
        }
        Enumeration enumeration = keyStoreAccess.getAliases();
        if (enumeration != null) {
            // Aliases are tried in the provider's enumeration order and the first match wins;
            // aliases with no X509 certificate are skipped.
            while (enumeration.hasMoreElements()) {
                String alias = (String) enumeration.nextElement();
                X509Certificate certificate = keyStoreAccess.getCertificate2(alias);
                if (certificate != null && CertificateUtils.matchesHost(certificate, host)) {
                    return alias;
                }
            }
        }
        // No certificate matched the host, so the default alias is returned even though its
        // certificate does not match the requested name.
        return resolveDefaultAlias();
    }

    @Override
    public final String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        // When a default exists, client selection ignores the key types, issuers and socket; the
        // provider's key manager only sees them when the default is rejected.
        String alias = resolveDefaultAlias();
        if (StringJoiner.isNotEmpty(alias)) {
            return alias;
        }
        if (keyStoreAccess == null) {
            return null;
        }
        return keyStoreAccess.getKeyManager().chooseClientAlias(keyTypes, issuers, socket);
    }

    /**
     * Returns the last SNIHostName among the requested server names. Returns null when the session
     * is null, is not an ExtendedSSLSession, or has no host name; other SNI name types are
     * ignored.
     */
    private static String extractServerName(SSLSession session) {
        String hostname = null;
        if (session == null) {
            return null;
        }
        List<SNIServerName> serverNames;
        if (session instanceof ExtendedSSLSession) {
            if (((serverNames = ((ExtendedSSLSession) session).getRequestedServerNames()) != null) && !serverNames.isEmpty()) {
                // The loop does not stop at the first host name, so when several are listed the
                // last one wins.
                for (SNIServerName serverName : serverNames) {
                    if (serverName instanceof SNIHostName) {
                        hostname = ((SNIHostName) serverName).getAsciiName();
                    }
                }
            }
        }
        return hostname;
    }

    @Override
    public final String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        String hostname = null;
        if (socket instanceof SSLSocket) {
            // The handshake session is the one still being negotiated, and its requested server
            // names come from the client hello; a socket that is not an SSLSocket gives no host
            // name.
            hostname = extractServerName(((SSLSocket) socket).getHandshakeSession());
        }
        // With no SNI name the store is never scanned and only the default is used; with a name,
        // the first matching alias wins, and the default is used if nothing matches.
        String alias = ((hostname == null) ? resolveDefaultAlias() : findMatchingAlias(hostname));
        if (StringJoiner.isNotEmpty(alias)) {
            return alias;
        }
        if (keyStoreAccess == null) {
            return null;
        }
        return keyStoreAccess.getKeyManager().chooseServerAlias(keyType, issuers, socket);
    }

    @Override
    public final X509Certificate[] getCertificateChain(String alias) {
        // This lookup and the three below pass straight through to the provider's key manager and
        // require keyStoreAccess to be non-null.
        return keyStoreAccess.getKeyManager().getCertificateChain(alias);
    }

    @Override
    public final String[] getClientAliases(String keyType, Principal[] issuers) {
        return keyStoreAccess.getKeyManager().getClientAliases(keyType, issuers);
    }

    @Override
    public final PrivateKey getPrivateKey(String alias) {
        return keyStoreAccess.getKeyManager().getPrivateKey(alias);
    }

    @Override
    public final String[] getServerAliases(String keyType, Principal[] issuers) {
        return keyStoreAccess.getKeyManager().getServerAliases(keyType, issuers);
    }

    @Override
    public final String chooseEngineClientAlias(String[] keyTypes, Principal[] issuer, SSLEngine engine) {
        String alias = resolveDefaultAlias();
        if (StringJoiner.isNotEmpty(alias)) {
            return alias;
        }
        // The provider's key manager is cast to X509ExtendedKeyManager, so engine-based selection
        // needs the provider to return that subtype and needs a non-null provider.
        X509ExtendedKeyManager keyManager = (X509ExtendedKeyManager) keyStoreAccess.getKeyManager();
        return keyManager.chooseEngineClientAlias(keyTypes, issuer, engine);
    }

    @Override
    public final String chooseEngineServerAlias(String keyType, Principal[] issuer, SSLEngine engine) {
        String hostname = null;
        if (engine != null) {
            hostname = extractServerName(engine.getHandshakeSession());
        }
        // Same selection as chooseServerAlias, with the SNI name taken from the engine's handshake
        // session.
        String alias = ((hostname == null) ? resolveDefaultAlias() : findMatchingAlias(hostname));
        if (StringJoiner.isNotEmpty(alias)) {
            return alias;
        }
        X509ExtendedKeyManager keyManager = (X509ExtendedKeyManager) keyStoreAccess.getKeyManager();
        return keyManager.chooseEngineServerAlias(keyType, issuer, engine);
    }
}
