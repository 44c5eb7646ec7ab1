/*
 * Holds process-wide client state in static fields (a settings map, a request-id counter, a
 * protocol-handler table, an enabled flag and a result callback), plus a per-instance connection
 * pool. Instances hand out sessions through getDefaultHandle, which uses the pool created by
 * setConnected(true, ...) and otherwise falls back to the subclass's openHandle. Static factories
 * turn a "protocol:rest" key into an input source or an output sink: registered protocol handlers
 * are checked first, then the built-in null and file forms. Nested exception types describe
 * session, authentication, transport and server-reported failures, and ExServer exposes its error
 * descriptors as a NamedNode tree.
 */
package arc.mf.client;

import app.core.ArchiveExtractor;
import app.core.ClientConnectionPool;
import app.core.ConnectionListener;
import app.core.DataSizes;
import app.core.FileOutput;
import app.core.NamedStream;
import app.core.NullOutput;
import app.core.OutputSink;
import app.core.ReadBuffer;
import app.core.RecordSink;
import app.core.ResultCallback;
import app.core.ServerSession2;
import app.core.SizedRecord;
import app.core.TextProvider;
import app.core.UrlContentSource;
import app.core.XmlElement;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import app.core.NamedNode;
import java.util.Collection;

public abstract class ServerClient {
    /**
     * Fixed list of service names; getUnauthenticatedServices returns this same list instance to
     * every caller rather than a copy.
     */
    private static List unauthenticatedServices = ReadBuffer.listOf(new String[]
            {"system.logon", "system.gateway.logon", "system.multifactor.supported", "authentication.domain.password.check", "authentication.user.password.expired.set", "authentication.domain.provider.list", "service.execute", "authentication.login.method.describe", "authentication.domain.login.method.describe", "asset.shareable.self.logon", "asset.shareable.server.is.gateway"});
    private static boolean enabled = false;
    /**
     * Starts non-null and nothing in this class assigns null to it, so isInitialized returns true
     * and the null guards in loadSetting and storeSetting do not skip.
     */
    private static Map settings = new HashMap();
    private static ResultCallback handler = null;
    /**
     * Maps a protocol prefix to its RecordSink handler; nothing in this class adds entries, so
     * lookups here return null unless entries are put in elsewhere.
     */
    private static Map protocolHandlers = new HashMap();
    public String host;
    /**
     * Volatile so getHandle, which does not lock, sees the pool reference that the synchronized
     * setConnected assigns or clears.
     */
    private volatile ClientConnectionPool session;
    private static int majorVersion = 0;
    /**
     * Next request id to hand out; it starts at 1, so the first nextRequestId call returns 1 and
     * the second returns 2.
     */
    private static long sequence = 1;
    private static int flags = 0;
    private static long pollInterval = 1000;
    private static long maxBufferSize = 107374182400L;
    public int retryAttempts = 2;
    private long lastUpdate = 0;

    static {
        new ConcurrentHashMap();
        new ThreadLocal();
    }

    public static void setHandler(ResultCallback newHandler) {
        handler = newHandler;
    }

    public static ResultCallback getHandler() {
        return handler;
    }

    /**
     * The pool starts out null, so handles come from openHandle until setConnected(true, ...)
     * creates a pool.
     */
    public ServerClient(String serverAddress2, boolean connected) {
        this.host = serverAddress2;
        this.session = null;
    }

    public static synchronized int getMajorVersion() {
        return 0;
    }

    /**
     * The synchronized method and the inner block both lock the class monitor; the monitor is
     * reentrant, so this cannot deadlock. It returns the current value and then increments it, so
     * with sequence at 5 it returns 5 and leaves 6.
     */
    private static synchronized long nextSequence() {
        long j;
        synchronized (ServerClient.class) {
            j = sequence;
            sequence = 1 + j;
        }
        return j;
    }

    public static synchronized boolean isInitialized() {
        boolean z;
        synchronized (ServerClient.class) {
            z = settings != null;
        }
        return z;
    }

    /**
     * Returns null both for an absent key and when the map is null.
     */
    private static synchronized String loadSetting(String setting) {
        String str;
        synchronized (ServerClient.class) {
            str = settings == null ? null : (String) settings.get(setting);
        }
        return str;
    }

    /**
     * A value stored under an existing key replaces the old one; the write is dropped if the map
     * is null.
     */
    private static synchronized void storeSetting(String setting, String value) {
        synchronized (ServerClient.class) {
            if (settings != null) {
                settings.put(setting, value);
            }
        }
    }

    /**
     * Disconnecting closes every pooled connection and swallows any failure, so the session is
     * cleared even if closing throws. Connecting creates the pool on first use; otherwise it keeps
     * the existing pool and only swaps its factory to baseUrl.
     */
    public final synchronized void setConnected(boolean newConnected, TextProvider baseUrl) {
        if (!newConnected) {
            if (this.session != null) {
                try {
                    this.session.closeAll();
                } catch (Throwable th) {
                }
            }
            this.session = null;
        } else if (this.session == null) {
            this.session = new ClientConnectionPool(this, baseUrl);
        } else {
            this.session.setFactory(baseUrl);
        }
    }

    private static synchronized RecordSink getProtocolHandler(String protocol) {
        return (RecordSink) protocolHandlers.get(protocol);
    }

    public final ServerSession2 getDefaultHandle() {
        return getHandle(0L);
    }

    /**
     * Without a pool, each call opens a fresh handle through the subclass; with one, a handle is
     * acquired from the pool.
     */
    private ServerSession2 getHandle(long id) {
        if (this.session == null) {
            return this.openHandle(0L);
        }
        return this.session.acquire(0L);
    }

    /**
     * The protocol is the text before the first separator. For "null:100B", the text after the
     * last separator, "100B", is parsed by DataSizes into the size of a SizedRecord. Keys with no
     * separator, or whose protocol has no registered handler, are opened as a UrlContentSource.
     * Checked failures escape unchecked through rethrow.
     */
    public static NamedStream createInput(String key) {
        try {
            int p = key.indexOf(":");
            if (p != -1) {
                String protocol = key.substring(0, p);
                if (protocol.equalsIgnoreCase("null")) {
                    int last = key.lastIndexOf(':');
                    if (last == -1) {
                        throw new Exception("Expected size (in bytes) for null input. E.g. for 100 bytes, null:100B");
                    }
                    String key2 = key.substring(last + 1);
                    return new SizedRecord(DataSizes.parseSize(key2));
                }
                // The null protocol is tested before this lookup, so a handler registered under
                // "null" is never consulted here.
                RecordSink sinkHandler = getProtocolHandler(protocol);
                if (sinkHandler != null) {
                    return sinkHandler.getRecord();
                }
            }
            return new UrlContentSource(key);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * A registered handler for the prefix wins over the built-in file and null protocols. Any
     * other unregistered prefix fails with an exception, and key with no separator becomes a plain
     * file path.
     */
    public static OutputSink createOutput(String key) {
        try {
            int p = key.indexOf(58);
            if (p != -1) {
                String protocol = key.substring(0, p);
                RecordSink sinkHandler = getProtocolHandler(protocol);
                if (sinkHandler != null) {
                    return sinkHandler.getSink();
                }
                if (protocol == null) {
                    return new FileOutput(new File(key));
                }
                if (protocol.equals("file")) {
                    // Index 5 skips the four letters of "file" plus the separator; when the
                    // remainder has no further separator it is used unchanged, otherwise one
                    // leading slash is stripped first.
                    String str = key.substring(5);
                    String str2 = str;
                    if (str.indexOf(58) == -1) {
                        return new FileOutput(new File(str2));
                    }
                    if (str2.startsWith("/")) {
                        str2 = str2.substring(1);
                    }
                    return new FileOutput(new File(str2));
                } else if (protocol.equals("null")) {
                    return new NullOutput();
                } else {
                    throw new Exception("Cannot create output from protocol: " + protocol);
                }
            } else {
                // A handler registered under "file" also takes over bare paths that have no
                // protocol prefix.
                RecordSink sinkHandler2 = getProtocolHandler("file");
                if (sinkHandler2 != null) {
                    return sinkHandler2.getSink();
                }
                return new FileOutput(new File(key));
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Uses the same file-path rules as createOutput but wraps the file in an ArchiveExtractor with
     * the two flags. It never looks up registered handlers, and any prefix other than file is
     * rejected.
     */
    public static OutputSink createDecompressOutput(String key, boolean createArchiveDir, boolean overwriteArchive) {
        try {
            OutputSink outputDS;
            int p = key.indexOf(58);
            if (p != -1) {
                String protocol = key.substring(0, p);
                if (protocol.equals("file")) {
                    String str = key.substring(5);
                    String str2 = str;
                    if (str.indexOf(58) == -1) {
                        outputDS = new ArchiveExtractor(new File(str2), createArchiveDir, overwriteArchive);
                    } else {
                        if (str2.startsWith("/")) {
                            str2 = str2.substring(1);
                        }
                        outputDS = new ArchiveExtractor(new File(str2), createArchiveDir, overwriteArchive);
                    }
                } else {
                    throw new Exception("Cannot create decompress output from protocol. Expected file protocol, found: " + protocol);
                }
            } else {
                outputDS = new ArchiveExtractor(new File(key), createArchiveDir, overwriteArchive);
            }
            return outputDS;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public abstract ServerSession2 openHandle(long j);

    public List getServices() {
        return null;
    }

    public List listServices(ServerSession2 conn, List inputs, ConnectionListener qp) {
        return null;
    }

    /**
     * The base implementation rejects every sourceType, naming it in the error.
     */
    public void sendOutput(String sourceType, XmlElement source, OutputSink output, XmlElement context, ConnectionListener qp) throws ServerClient.ExNotConnected, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        throw new AssertionError("Unknown output protocol: " + sourceType);
    }

    public static int getFlags() {
        return 0;
    }

    public static long getMaxBufferSize() {
        return maxBufferSize;
    }

    public static long getPollInterval() {
        return pollInterval;
    }

    public static List getUnauthenticatedServices() {
        return unauthenticatedServices;
    }

    public static String getSetting(String setting) {
        return loadSetting(setting);
    }

    public static void setSetting(String setting, String value) {
        storeSetting(setting, value);
    }

    public static long nextRequestId() {
        return nextSequence();
    }

    // Rethrows any throwable without it having to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The server does not know (or no longer knows) the session. Unchecked, as callers catch it
     * around calls that declare nothing.
     */
    public static class ExSessionInvalid extends RuntimeException {
        public ExSessionInvalid(String reason) {
            super(reason == null ? "Session is not valid" : reason);
        }
    }

    /**
     * The domain, user or password (or the token) was not accepted.
     */
    public static class ExAuthenticationFailure extends RuntimeException {
        public ExAuthenticationFailure(String reason) {
            super(reason == null ? "Authentication failure" : reason);
        }
    }

    /**
     * A null reason falls back to the fixed default message, as in the sibling exceptions.
     */
    public static class ExAuthenticationPasswordExpired extends RuntimeException {
        public ExAuthenticationPasswordExpired(String reason) {
            super(reason == null ? "Authentication failure - password expired" : reason);
        }
    }

    public static class ExAuthenticationFailureLocked extends RuntimeException {
        public ExAuthenticationFailureLocked(String reason) {
            super(reason == null ? "Authentication failure - account locked" : reason);
        }
    }

    public static class ExNotAuthorized extends RuntimeException {
        public ExNotAuthorized(String reason) {
            super(reason == null ? "Not authorized" : reason);
        }
    }

    /**
     * The request could not be sent or its reply not read; it may be sent again on a new
     * connection.
     */
    public static class ExRetry extends Exception {
        public ExRetry(Throwable cause) {
            // The cause must not be null, because its message becomes this exception's message.
            super(cause.getMessage(), cause);
        }
    }

    /**
     * No reply arrived within the receive timeout.
     */
    public static class ExReceiveTimeout extends Exception {
        public ExReceiveTimeout() {
            super("Timed out waiting for a reply from the server");
        }
    }

    public static class ExNotConnected extends Exception {
        public ExNotConnected(String message) {
            super(message);
        }
    }

    /**
     * An exception that is thrown to indicate an authentication failure.
     */
    public static class ExAuthenticationFailureAttemptsRemain extends Exception {

    	/**
    	 * The number of login attempts remaining.
    	 */
    	public int attemptsRemaining = 0;

    	public ExAuthenticationFailureAttemptsRemain(int attemptsRemaining) {
		
    		// With 2 attempts left, the message reads "Authentication failure - 2 attempts
    		// remaining.".
    		super("Authentication failure - " + attemptsRemaining + " attempts remaining.");
		
    		this.attemptsRemaining = attemptsRemaining;
    	}
    }

    /**
     * An exception that is thrown to indicate an authentication failure because the domain requires enrolment
     * in multi-factor authentication.
     */
    public static class ExAuthenticationFailureMultiFactorEnrolRequired extends Exception {

    	public ExAuthenticationFailureMultiFactorEnrolRequired() {
    		super("Authentication failure - domain requires enrollment and use of multi-factor authentication.");
    	}
    }

    /**
     * Exception thrown when the supplied Identity type is not supported by the domain.
     */
    public static class ExLoginIdentityFailure extends Exception {
    	public ExLoginIdentityFailure() {
    		super("Authentication Failure - Login Identity type not supported by the domain");
    	}
    }

    public static class ExOutputMismatch extends Exception {
    	public ExOutputMismatch(String service, int expectedMin, int expectedMax, int returned) {

    		// When the two bounds are equal, a single count is shown: min 1 and max 1 give
    		// "expected 1", while min 0 and max 2 give "expected 0 to 2".
    		super("Service " + service + " returned " + String.valueOf(returned) + " output(s) when expected " + (expectedMin == expectedMax ? String.valueOf(expectedMin) : String.valueOf(expectedMin) + " to " + String.valueOf(expectedMax)));
    	}

    	public ExOutputMismatch(String service, int returned, int expected) {
    		super("Service " + service + " returned " + String.valueOf(returned) + " output(s) when expected " + String.valueOf(0));
    	}
    }

    /**
     * An exception that is thrown to indicate an error returned by the server.
     */
    public static class ExServer extends Exception implements NamedNode {

    	private String code;
    	private ExServer parent;

    	/**
    	 * The error class, label or other simple error descriptor.
    	 */
    	public String detail;

    	private Collection<String> details;

    	/**
    	 * The long form reason for the server error.
    	 */
    	public String reason;

    	/**
    	 * Create a server exception.
    	 *
    	 * @param service    The service that failed
    	 * @param reason     The long form reason
    	 * @param parent     The parent server exception, if any
    	 */
    	public ExServer(String service, String simple_reason, Collection simple_reason_tree, String reason, XmlElement e, String code, ExServer parent) {
    		// The message is built by describe, so with service "svc", simple "not-found" and
    		// reason "gone" it reads "executing svc: [not-found]: gone"; a null simple or reason
    		// drops that part.
    		super(describe(service, simple_reason, reason));

    		this.detail = simple_reason;
    		this.details = simple_reason_tree;
    		this.code = code;
    		this.reason = reason;
    		this.parent = parent;
    	}

    	private static String describe(String service, String simple, String reason) {
    		String msg = "executing " + service;
    		if (simple != null) {
    			msg += ": [" + simple + "]";
    		}
    		if (reason != null) {
    			msg += ": " + reason;
    		}
    		return msg;
    	}


    	/**
    	 * The NamedNode view maps name to detail, parent to the enclosing ExServer, children to
    	 * the descriptor collection, type to code and path to reason.
    	 */
    	@Override
    	public final String getName() {
    		return detail;
    	}

    	@Override
    	public final NamedNode getParent() {
    		return parent;
    	}

    	@Override
    	public final Collection getChildren() {
    		return details;
    	}

    	@Override
    	public final String getType() {
    		return code;
    	}

    	@Override
    	public final String getPath() {
    		return reason;
    	}
	
    	/**
    	 * Returns true if this exception contains the specified simple error
    	 * description.
    	 * 
    	 * @param simpleError
    	 *            The simple error description to check.
    	 */
    	public final boolean matchesDetail(String simpleError) {
    		// Compares case-insensitively, first against detail (so detail must not be null) and
    		// then against each entry in details, if that collection is present.
    		if (detail.equalsIgnoreCase(simpleError)) {
    			return true;
    		}
    		if (details != null) {
    			for (String simple : details) {
    				if (simple.equalsIgnoreCase(simpleError)) {
    					return true;
    				}
    			}
    		}
    		return false;
    	}
    }
}
