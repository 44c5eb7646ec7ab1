/*
 * Turns a Throwable from a login or connection attempt into a FailureInfo with a short title and,
 * for SSL cases, an HTML detail message. The checks are a fixed sequence of instanceof tests, so
 * the first matching type wins; WrappedException is unwrapped recursively so its cause is mapped
 * instead. Server names for unknown-host messages come from the LoginDialog passed in. Anything
 * unmatched becomes a FATAL failure built from the whole chain of causes.
 */
package app.core;

import arc.exception.FailureInfo;
import arc.exception.WrappedException;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.network.secure.ExEmptyTrustStore;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public final class ExceptionFailureMapper implements FailureMapper {
    /**
     * Source of the server and proxy names; read only when mapping an UnknownHostException.
     */
    private final LoginDialog config;

    public ExceptionFailureMapper(LoginDialog config) {
        this.config = config;
    }

    @Override
    public final FailureInfo toFailureInfo(Throwable t) {
        if (t instanceof WrappedException) {
            return toFailureInfo(t.getCause());
        } else if (t instanceof ServerClient.ExAuthenticationFailure) {
            // Each authentication failure type maps to a fixed title; only the attempts-remaining
            // case reads data from the exception, and ExNotAuthorized appends its message.
            return new FailureInfo("Authentication failure");
        } else if (t instanceof ServerClient.ExAuthenticationFailureAttemptsRemain) {
            ServerClient.ExAuthenticationFailureAttemptsRemain ax = (ServerClient.ExAuthenticationFailureAttemptsRemain) t;
            return new FailureInfo(String.format("Authentication failure, %s attempts remaining", ax.attemptsRemaining));
        } else if (t instanceof ServerClient.ExAuthenticationPasswordExpired) {
            return new FailureInfo("Authentication failure, password expired");
        } else if (t instanceof ServerClient.ExAuthenticationFailureLocked) {
            return new FailureInfo("Account locked, contact administrator");
        } else if (t instanceof ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired) {
            return new FailureInfo("Authentication failure - multi-factor enrollment required");
        } else if (t instanceof ServerClient.ExNotAuthorized) {
            return new FailureInfo("Not authorized: "+t.getMessage());
        } else if (t instanceof UnknownHostException) {
            // With a proxy configured, the unknown host is reported under the proxy server's name,
            // otherwise under the server's name.
            if (this.config.isProxyConfigured()) {
                return new FailureInfo(String.format("Proxy server '%s' is unknown", this.config.getProxyServer()));
            } else {
                return new FailureInfo(String.format("Server '%s' is unknown", this.config.getServer()));
            }
        } else if (t instanceof ConnectException) {
            return new FailureInfo("Service unavailable");
        } else if (t instanceof RemoteServer.ExConnect) {
            return new FailureInfo("Cannot establish connection to server");
        } else if (t instanceof RemoteServer.ExSSLConnect) {
            return new FailureInfo("Cannot establish connection to server using SSL");
        } else if (t instanceof SSLException) {
            SSLException sslEx = (SSLException) t;
            FailureInfo fi = null;
            // A handshake failure is split by its cause: an empty trust store, then a certificate
            // the client could not validate, then alert text in the message for a client
            // certificate the server rejected; anything else is a FATAL negotiation failure. A
            // non-handshake SSLException becomes a generic FATAL failure.
            if (sslEx instanceof SSLHandshakeException) {
                String msg = sslEx.getMessage();
                Throwable cause = sslEx.getCause();

                if (cause instanceof ExEmptyTrustStore) {
                    fi = new FailureInfo("No local trust certificates installed.",
                        "<html>Install the server certificate into the local trust store to allow SSL connection.</html>");
                } else if (cause instanceof CertificateException) {
                    fi = new FailureInfo("Failed to validate server certificate.",
                        "<html><p>" + msg
                        + "</p><p>Ensure that the server certificate is installed in the local trust store.</p></html>");
                } else if (msg.contains("bad_certificate") || msg.contains("certificate_unknown")) {
                    // This case is recognised only from the message text, e.g. a message
                    // containing bad_certificate or certificate_unknown.
                    fi = new FailureInfo("Server failed to validate client certificate.",
                        "<html>Ensure that you have an identity installed in the local trust store and <br/>that the certificate is installed in the trust store of the server.</html>");
                } else {
                    fi = new FailureInfo("Failed to negotiate SSL security.",
                        "<html>Could not negotiate SSL configuration with the server.<br/>Contact your administrator.</html>",
                        FailureInfo.Severity.FATAL);
                }

            } else {
                fi = new FailureInfo("SSL connection failed",
                        "<html>SSL connection could not be established.<br/>Contact your administrator.</html>",
                        FailureInfo.Severity.FATAL);
            }

            return fi;

        } else if (t instanceof ServerClient.ExLoginIdentityFailure) {
            return new FailureInfo("Authentication failure");
        }
        // The messages of t and each nested cause are joined with newlines, e.g. "Read failed"
        // caused by "Connection reset" gives "Read failed\nConnection reset"; the same text serves
        // as both title and detail.
        String message = t.getLocalizedMessage();

        Throwable cause = t.getCause();

        // try and pick off error reasons from stacked up exception trace.
        while (cause != null) {
            message += "\n" + cause.getLocalizedMessage();

            cause = cause.getCause();
        }

        return new FailureInfo(message, message, FailureInfo.Severity.FATAL);
    }
}
