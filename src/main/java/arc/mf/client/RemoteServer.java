package arc.mf.client;

import app.core.BaseTypeCast;
import app.core.CallbackTrustManagerSource;
import app.core.ChainCallback;
import app.core.ConnectionListener;
import app.core.DefaultTrustManagerSource;
import app.core.XmlElement;
import app.core.HttpTransport;
import app.core.TrustRepository;
import app.core.KeyStoreIdentity;
import app.core.LongPair;
import app.core.MemoryKeyStore;
import app.core.NamedStream;
import app.core.NoOpCallbacks;
import app.core.OutputSink;
import app.core.PingSession;
import app.core.ServerEndpoint;
import app.core.ReadBuffer;
import app.core.ResourceProtocolRegistry;
import app.core.SSLContextFactory;
import app.core.ConnectionSettings;
import app.core.ConnectionOptions;
import app.core.ServerConnection2;
import app.core.ServerRegistry;
import app.core.ServerSession2;
import app.core.ServiceDefinition;
import app.core.SocketConnector;
import app.core.StringXmlWriter;
import app.core.TextProvider;
import app.core.TrustManagerSource;
import arc.exception.AbortedException;
import arc.network.HostAddress;
import arc.network.secure.ExKeyStoreProblem;
import arc.network.transport.TransportLayer;
import arc.xml.XmlDiff;
import arc.xml.XmlDoc;
import arc.xml.XmlDocDefnWriter;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import arc.exception.TransientIOFailure;

/**
 * Interface to a remote server can create multiple connections to server.
 *
 */
public final class RemoteServer extends ServerClient {

    /**
     * Single-entry list returned by getServices while cluster I/O is enabled. It is static, so all
     * instances share it.
     */
    private static List clusterServices = ReadBuffer.listOf("cluster");
    /**
     * Guards the one-time, process-wide registration done in registerHandlers.
     */
    private static boolean initialized = false;

    public final ConnectionSettings config;

    private TransportLayer transport;
    
    /**
     * Proxy server.
     */
    private InetSocketAddress address;

    /**
     * Proxy username.
     */
    private String username;

    /**
     * Proxy password.
     */
    private String password;

    private String sessionId = null;

    /**
     * Service definition cache state flag.
     */
    private boolean servicesLoaded;

    /**
     * When set, full service definitions are requested instead of only the
     * service names.
     */
    private static boolean checkPreconditions = true;

    /**
     * The hash table of server services.
     * 
     * Maps service names to ServiceDefinition objects.
     */
    private Map services = null;

    /**
     * Null until first queried from the server. Long.MAX_VALUE means cluster I/O is disabled for
     * this server.
     */
    private Long minIoSize = null;

    private static volatile Integer sharedCacheSize = null;
    private static volatile Integer sharedLimit = null;

    public static Integer getSharedCacheSize() {
        return sharedCacheSize;
    }

    public static Integer getSharedLimit() {
        return sharedLimit;
    }

    /** I/O counters. */
    private AtomicLong bytesIn = new AtomicLong(0);
    private AtomicLong bytesOut = new AtomicLong(0);
    private AtomicInteger activeCount = new AtomicInteger(0);
    private AtomicLong ioCounter = new AtomicLong(0);


    /**
     * Construct and return an object representing the remote server. At this
     * point no attempt is made to connect to it.
     */
    public RemoteServer(ConnectionSettings conf) {
        super(conf.host, false);
        this.transport = SocketConnector.INSTANCE;
        this.config = conf;
        address = null;
        username = null;
        password = null;
        this.servicesLoaded = false;
        // Registration is static and runs once per process, whichever instance is constructed
        // first.
        registerHandlers();
    }


    /**
     * Construct and return an object representing the remote server. At this
     * point no attempt is made to connect to it.
     *
     * @param host     -- hostname address of server
     * @param port     -- port of server
     * @param encrypt  -- should the connection be encrypted?
     * @param compress -- should the connection use compression?
     */
    public RemoteServer(String host, int port, boolean encrypt, boolean compress) {
        this(buildAddress(host, port, encrypt, compress));
    }


    private static ConnectionSettings buildAddress(String host, int port, boolean encrypt, boolean compress) {
        ConnectionOptions builder = new ConnectionOptions();
        builder.hostname = host;
        builder.setPort(port);
        builder.encrypted = encrypt;
        builder.useCompression = compress;
        return builder.build();
    }
    

    /**
     * Whether the client may prompt the user (console); set by the command line client.
     */
    private static boolean interactive = true;

    /**
     * Whether a shell's service commands are kept connected to this server.
     */
    private static boolean autoConnect = false;

    public static void setInteractive(boolean value) {
        interactive = value;
    }

    public static void setAutoConnect(boolean value) {
        autoConnect = value;
    }

    public final void configure(boolean connected, TextProvider token) {
        setConnected(connected, token);
    }

    public final ServerSession2 openSession() {
        return getDefaultHandle();
    }

    public final ServerSession2 connectSession() {
        return getDefaultHandle();
    }

    /**
     * Refresh the cached description of the server's services.
     */
    public final void refreshServices() {
        setConnected(true, null);
    }

    /**
     * Set the internet address of the proxy.
     */
    public final void setEndpoint(ServerEndpoint link) {
        // A null link clears only the proxy address. Any stored username and password are kept.
        if (link == null) {
            address = null;
        } else {
            InetSocketAddress endp = link.getAddress();
            endp.getHostName();  // causes the name to be resolved.
            address = endp;
            storeSetting(link.getUsername(), link.getPassword());
        }
    }

    /**
     * Store settings allowing this connection to be re-used thereafter
     * 
     * @param username
     * @param password
     */
    private void storeSetting(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Remote port for server.
     * 
     * @return the port
     */
    public final int getPort() {
        return config.port;
    }

    /**
     * Request a new connection to the server.
     *
     * @param id identifier of the new connection (not a timeout: the configured one applies)
     * @return a ServerConnection
     */
    @Override
    public final ServerSession2 openHandle(long id) {
        return new ServerConnection2(this, 0L, (byte) 0);
    }

    /**
     * Obtain a snapshot of the current service definitions.
     *
     * Run {@link #setCheckPreconditions(true)} before connecting to enable loading them.
     *
     * @return Collection of ServiceDefinition objects
     */
    public final Collection getServices2() {
        try {
            // Stays null until loadServices has run at least once. values() is a live view of the
            // map, and loadServices clears and refills that map in place.
            if (services == null) {
                throw new Exception("Programming error: to use the RemoteServer."
                        + "services method, call RemoteServer.setCheckPreconditions(true) "
                        + "before connecting.");
            }
            return services.values();

        } catch(Throwable t) {
            // Rethrows the checked exception unchanged rather than wrapping it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Selects whether full service definitions are loaded.
     *
     * When false and no particular service is requested, only the service names
     * are loaded.
     *
     * @param check A logical flag [true by default]
     */
    public static void setCheckPreconditions(boolean check) {
        checkPreconditions = check;
    }


    /**
     * Populate local cache with a description of each of the server's services,
     * using {@code system.service.describe}, or {@code system.service.list}
     * when preconditions are not checked and no service is named.
     *
     * @param session session used to query the server
     * @param svc     service to describe, or null for all
     * @param reload  reload even if the services are already cached
     */
    public final synchronized void loadServices(ServerSession2 session, String svc, boolean reload) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {

        // if services already cached, simply use existing info
        if (!reload && servicesLoaded) {
            return;
        }
        // The map is reused, not replaced, so views handed out by getServices2 follow later
        // reloads. If a server call below throws, the map is left empty and servicesLoaded is
        // false.
        if (services == null) {
            services = new HashMap();
        } else {
            servicesLoaded = false;
            services.clear();
        }

        // Query the server for definitions of its services.
        if (checkPreconditions || svc != null) {
            StringXmlWriter w = new StringXmlWriter();
            // With a named service the cache ends up holding only that service, yet it is marked
            // loaded. Later calls without reload then return early with just that entry.
            if (svc != null) {
                w.writeAttribute("service", null, svc);
            }
            if (reload) {
                w.setFlag("reload", true);
            }
            XmlElement r = session.callService("system.service.describe", w.toXmlString(), null, null);
            Collection e = r.selectNodeList("service");
            if (e != null) {
                Iterator itr = e.iterator();
                while (itr.hasNext()) {
                    XmlElement ee = (XmlElement) itr.next();
                    ServiceDefinition serv = new ServiceDefinition(ee);
                    services.put(serv.name, serv);
                }
            }
        } else {
            // Names only: each definition is built from the service name alone.
            XmlElement r = session.callService("system.service.list", null, null, null);
            Collection e = r.selectNodeSet("service", false);
            if (e != null) {
                Iterator itr = e.iterator();
                while (itr.hasNext()) {
                    String name = (String) itr.next();
                    ServiceDefinition serv = new ServiceDefinition(name);
                    services.put(serv.name, serv);
                }
            }
        }
        // Reached only when the server call succeeded.
        servicesLoaded = true;
    }

    /**
     * Forget service descriptions. After this call, a new attempt will be made
     * to fetch the server's service definitions instead of reusing the cached
     * list.
     */
    public final synchronized void unloadServices() {
        // When servicesLoaded is true the map is non-null, so the clear below cannot hit null.
        if (!servicesLoaded) {
            return;
        }
        servicesLoaded = false;
        services.clear();
    }

    /**
     * Static and synchronized, so the HTTP path and the cluster protocol handler are registered
     * once for the whole process.
     */
    private synchronized static void registerHandlers() {
        if (initialized) {
            return;
        }
        HttpTransport.setHttpUrl("/__mflux_svc__/");
        ResourceProtocolRegistry.register("cluster", new NoOpCallbacks());
        initialized = true;
    }

    public static ServerSession2 connect(Configuration cfg, boolean useDefaultCC) {
        try {
            // Plain HTTPS and TCPIP keep the builder's default. Only the two explicit HTTPS
            // variants override it.
            boolean useTrust = ConnectionOptions.defaultEnabled;
            TransportType transImpl;
            if(cfg.transport == null) {
                throw new Exception("Transport has not been specified in connection configuration");
            }
            if(cfg.host == null) {
                throw new Exception("Host has not been specified in connection configuration");
            }
            // -1 marks an unset port.
            if(cfg.port == -1) {
                throw new Exception("Port has not been specified in connection configuration");
            }
            if(cfg.transport.equals(Configuration.Transport.HTTP)) {
                transImpl = TransportType.HTTP;
            } else if(cfg.transport.equals(Configuration.Transport.HTTPS)) {
                transImpl = TransportType.HTTPS;
            } else if(cfg.transport.equals(Configuration.Transport.HTTPS_TRUSTED)) {
                transImpl = TransportType.HTTPS;
                useTrust = false;
            } else if(cfg.transport.equals(Configuration.Transport.HTTPS_UNTRUSTED)) {
                transImpl = TransportType.HTTPS;
                useTrust = true;
            } else {
                // Any other transport value falls through to TCPIP, not only TCPIP itself.
                transImpl = TransportType.TCPIP;
            }
            ConnectionOptions builder = new ConnectionOptions();
            builder.hostname = cfg.host;
            ConnectionOptions typed = builder
                    .setPort(cfg.port)
                    .setTransport(transImpl);
            typed.useDefault = useTrust;
            ConnectionSettings config = typed.build();
            RemoteServer server = new RemoteServer(config);
            server.setConnected(useDefaultCC, null);
            if (cfg.proxyHost != null) {
                // The proxy host is resolved here, so a lookup failure aborts connect. Credentials
                // are stored only when a proxy user is given.
                server.address = new InetSocketAddress(HostAddress.resolve(cfg.proxyHost), cfg.proxyPort);
                if (cfg.proxyUser != null) {
                    server.storeSetting(cfg.proxyUser,
                            cfg.proxyPassword);
                }
            }
            ServerSession2 sess = server.getDefaultHandle();
            // A token takes precedence over domain, user and password. With neither, the session
            // is returned without any login call.
            if (cfg.token != null) {
                sess.callServiceQuietly(cfg.tokenApp, null, cfg.token);
            } else if (cfg.domain != null && cfg.user != null
                    && cfg.password != null) {
                /*
                 * login
                 */
                sess.logon(cfg.domain, cfg.user, cfg.password);
            }
            return sess;
        } catch (Throwable t) {
            // Checked exceptions, including the validation failures above, reach the caller
            // undeclared.
            throw sneakyThrow(t);
        }
    }

    /**
     * Forcefully disables cluster I/O by setting the minimum I/O size to the
     * largest value.
     */
    public final synchronized void disableMinIoSize() {
        // The value is then non-null, so queryMinIoSize never asks the server afterwards.
        minIoSize = Long.MAX_VALUE;
    }

    private synchronized boolean isIoSizeEnabled() {
        // A value not yet known counts as enabled, so the first transfer triggers the query.
        if (minIoSize == null) {
            return true;
        }
        return minIoSize < Long.MAX_VALUE;
    }

    private synchronized long queryMinIoSize(ServerSession2 session) {
        // Queried at most once per instance, because both success and failure are cached.
        if (minIoSize == null) {
            try {
                StringXmlWriter w = new StringXmlWriter();
                // if-not-exists=ignore lets a server without cluster.min.io.size answer without
                // error. A missing min-size then yields Long.MAX_VALUE.
                w.writeStartAttributes("service", new String[]{
                        "if-not-exists",
                        "ignore",
                        "name", "cluster.min.io.size"});
                minIoSize = session.callService((XmlDocDefnWriter)null, "service.execute", w.toXmlString(), (NamedStream)null,
                        (OutputSink)null, BaseTypeCast.DEFAULT)
                        .getLongOrDefault("reply/response/min-size", Long.MAX_VALUE);

            } catch (Throwable ignore) {
                // Any failure disables cluster I/O for the lifetime of this object.
                minIoSize = Long.MAX_VALUE;
            }
        }
        return minIoSize;
    }


    @Override
    public final List getServices() {
        
        // Returns null once cluster I/O is disabled or the server reported no minimum size.
        if (isIoSizeEnabled()) {
            return clusterServices;
        }
        return null;
    }

    /**
     *  First half of the inbound transfer process
     *
     *  @param session The ctrl session
     *  @param inputs The inputs to either write to cluster, or send to the server
     *  @param listener Optional callback for onConnect/onDisconnect of IO connection
     *  @return null if the inputs are to be sent to the server, otherwise a list of
     *     LongPairs (job tickets + checksums) in the same order as the inputs
     */
    @Override
    public final List listServices(ServerSession2 session, List inputs, ConnectionListener listener) {
        long min = queryMinIoSize(session); // will only query if needed, and updates the local value
        // One qualifying input is enough to send every input through the cluster, and zero-size
        // inputs never qualify. For example, with min 1000 and sizes 0, 500, 2000, all three
        // inputs are written to the cluster.
        boolean complete = false;
        Iterator it = inputs.iterator();
        while (it.hasNext()) {
            NamedStream x = (NamedStream) it.next();
            if (x.getSize()!=0 && x.getSize() >= min) {
                complete = true;
                break;
            }
        }
        if (!complete) {
            return null; // no inputs reach the minimum size.
        }
        List result = new ArrayList(inputs.size());
        it = inputs.iterator();
        while (it.hasNext()) {
            NamedStream x = (NamedStream) it.next();
            // An exception from writeChunk aborts the whole batch.
            LongPair offset = writeChunk(session, x, listener);
            if (offset==null) {
                // A single input falls back to sending through the server. With several inputs, a
                // placeholder (ticket 0, no checksum) keeps results aligned by position with
                // inputs.
                if (inputs.size() == 1) {
                    return null;
                }
                offset = new LongPair(0, null);
            }
            result.add(offset);
        }
        return result;
    }

    /**
     * Creates an I/O job on the server, then writes the stream to the cluster
     * node named in the reply.
     *
     * @return the job ticket and checksum, or null if no job was created
     */
    private static LongPair writeChunk(ServerSession2 session, NamedStream ns, ConnectionListener listener) {
        try {
            // Used below as the fallback checksum when the write reply carries no csum.
            Long ttl = ns.getModified();
            String host;
            int port;
            boolean request;
            boolean oob;
            long jobId;
            long offset;
            String token;
            // No job is created for a ping stream. Job ticket and id stay 0, and the node details
            // stay empty.
            if (ns instanceof PingSession) {
                PingSession ps = (PingSession) ns;
                host = null;
                port = 0;
                request = false;
                oob = false;
                jobId = 0;
                offset = 0;
                token = null;
            } else {
                StringXmlWriter w = new StringXmlWriter();
                w.setFlag("cluster", true);
                if (ns.description!=null) {
                    w.writeAttribute("store", null, ns.description);
                }
                if (ns.name!=null) {
                    w.writeAttribute("type", null, ns.name);
                }
                String ext = ns.getSourceName();
                if (ext != null) {
                    w.writeAttribute("ext", null, ext);
                }
                long size = ns.getSize();
                // A negative size means unknown and is not sent.
                if (size >= 0) {
                    w.writeLongAttribute("size", size);
                }
                XmlElement io = session.callService("server.io.job.create", w.toXmlString());
                // -1, including a missing ticket, means no job was created. The caller then treats
                // this input as not written.
                jobId = io.getLongOrDefault("ticket", -1L);
                if (jobId == -1L) {
                    return null;
                }
                XmlElement node = io.findOrCreateNode("node", false);
                if (node==null) {
                    return null;
                }
                host = node.selectValue("host");
                port = node.getInt("port");
                // Both flags must be present. A missing one throws and fails the whole transfer.
                request = node.getBooleanOrThrow("http");
                oob = node.getBooleanOrThrow("encrypt");
                // This is the node's own ticket, sent as the id to the cluster node. The job
                // ticket is what the caller gets back.
                offset = node.getLongAt("ticket");
                token = node.selectValue("token");
            }
            RemoteServer swc = ServerRegistry.getServer(host, port, request, oob);
            ServerSession2 cs = swc.getDefaultHandle();
            try {
                if (listener!=null) {
                    listener.onConnected(cs);
                }
                // The token from the job reply authorises the cluster session.
                cs.authToken = new XmlDiff(token);
                // The write shares the control session's transferMonitor. It is reset to null in
                // finally.
                cs.transferMonitor = session.transferMonitor;
                StringXmlWriter w = new StringXmlWriter();
                w.writeLongAttribute("id", offset);
                if (0 > 0) {
                    w.writeLongAttribute("offset", 0);
                }
                w.setFlag("complete", true);
                boolean genCsum = ns.stream==null ? false : (ns.stream.size==null ? false : true);
                if (!genCsum) {
                    w.setFlag("gen-csum", true);
                }
                try {
                    XmlElement finish = cs.callService("cluster.io.write", w.toXmlString(), ns, null);
                    cs.disconnect(false);
                    return new LongPair(jobId, finish.getLongObject("csum", ttl));
                } catch (AbortedException ae) {
                    throw ae;
                } catch (Throwable t) {
                    throw new IOException("Failed to write data to cluster node: "
                            +"host="+host+", port="+port, t);
                }

            } catch(Throwable e) {
                // Any failure, including the rewrapped one, closes the cluster session with
                // disconnect(true). Success uses disconnect(false).
                cs.disconnect(true);
                throw e;
            } finally {
                // Runs after success or failure, even if onConnected itself threw.
                if (listener!=null) {
                    listener.onDisconnected(cs);
                }
                cs.transferMonitor = null;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void sendOutput(String svc, XmlElement params, OutputSink sink, XmlElement meta, ConnectionListener listener) throws ServerClient.ExNotConnected, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {

        // Only the cluster service is handled here. Any other name returns without doing anything.
        if (svc.equalsIgnoreCase("cluster")) {
            // Byte range of the read: offset defaults to 0, length to Long.MAX_VALUE.
            long fileStart = params.getLongOrDefault("offset", 0);
            long fileEnd = params.getLongOrDefault("length", Long.MAX_VALUE);
            XmlElement node = params.findOrCreateNode("node", false);
            String host = node.selectValue("host");
            int port = node.getInt("port");
            boolean request = node.getBooleanOrThrow("http");
            boolean oob = node.getBooleanOrThrow("encrypt");
            long offset = node.getLongAt("ticket");
            String token = node.selectValue("token");
            RemoteServer swc = ServerRegistry.getServer(host, port, request, oob);
            ServerSession2 cs = swc.getDefaultHandle();
            try {
                if (listener!=null) {
                    listener.onConnected(cs);
                }
                // The node token authorises this read and is cleared in finally.
                cs.authToken = new XmlDiff(token);
                StringXmlWriter w = new StringXmlWriter();
                w.writeLongAttribute("id", offset);
                w.writeLongAttribute("offset", fileStart);
                w.writeLongAttribute("length", fileEnd);
                w.setFlag("complete", true);
                cs.callService(null, "cluster.io.read", w.toXmlString(), null, sink, meta, null, null);
                cs.disconnect(false);
            } catch (Throwable t) {
                cs.disconnect(true);
                throw t;
            } finally {
                if (listener!=null) {
                    listener.onDisconnected(cs);
                }
                cs.authToken = null;
            }
        }
    }

    public static ConnectionSettings getConfig(RemoteServer svr) {
        return svr.config;
    }

    public static AtomicInteger getActiveCount(RemoteServer svr) {
        return svr.activeCount;
    }

    public static InetSocketAddress getAddress(RemoteServer svr) {
        return svr.address;
    }

    public static String getSessionId(RemoteServer svr) {
        return null;
    }

    public static String getUsername(RemoteServer svr) {
        return svr.username;
    }

    public static String getPassword(RemoteServer svr) {
        return svr.password;
    }

    /**
     * Builds an SSL context from the shared repositories. A configured identity with a key store
     * replaces the key repository for this context only, keyed by identity.alias; one from the
     * repository itself is the one the context presents. Trust sources
     * are layered in this order: the repository, then the default wrapper when trustDefault is
     * set, then the chain callback outermost.
     */
    public static SSLContext createSslContext(boolean trustDefault, ChainCallback defaultTrustCb, KeyStoreIdentity configured) {
        final boolean appBgLoader = trustDefault;
        ChainCallback chainCb = defaultTrustCb;
        KeyStoreIdentity identity = configured;

        TrustRepository keyRepo = SecurityRepositories.getKeyRepository();
        if (identity != null && identity.keyStore != null) {
            final String iStoreType = identity.provider.type;
            final MemoryKeyStore iStore = new MemoryKeyStore(iStoreType);
            // recreate the client's key store, holding the identity's key entry
            try {
                iStore.setPrivateKeyEntry(identity.alias, identity.getPrivateKey());
            } catch (GeneralSecurityException e) {
                throw new ExKeyStoreProblem("Could not read the identity's key entry", e);
            }
            keyRepo = new TrustRepository(iStore, identity.alias);
        } else if (identity != null) {
            keyRepo = new TrustRepository(keyRepo.getStore(), identity.alias);
        }
        TrustManagerSource trustMgr = SecurityRepositories.getTrustRepository();
        if (appBgLoader) {
            trustMgr = new DefaultTrustManagerSource(trustMgr);
        }

        if (chainCb != null) {
            trustMgr = new CallbackTrustManagerSource(trustMgr, chainCb);
        }

        SSLContextFactory factory = new SSLContextFactory(keyRepo, trustMgr);
        return factory.createSSLContext();
    }

    public static AtomicLong getBytesIn(RemoteServer svr) {
        return svr.bytesIn;
    }

    public static TransportLayer getTransport(RemoteServer svr) {
        return svr.transport;
    }

    public static AtomicLong getBytesOut(RemoteServer svr) {
        return svr.bytesOut;
    }

    public static AtomicLong getIoCounter(RemoteServer svr) {
        return svr.ioCounter;
    }

    /**
     * Rethrows the given throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so no throws clause is needed.
        // This never returns, and the RuntimeException return type lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Thrown when the TLS connection to the remote server cannot be set up.
     */
    public static class ExSSLConnect extends TransientIOFailure {

        public ExSSLConnect(ConnectionSettings conf, Throwable e) {
            super("Cannot establish SSL connection to server " + conf.getLabel() + " using port " + conf.port + (e == null || e.getMessage() == null ? "" : ": " + e.getMessage()), e);
        }
    }

    /**
     * The connection to the server has been closed.
     */
    public static class ExConnectionShutdown extends TransientIOFailure {

        public ExConnectionShutdown(RemoteServer server) {
            super("Connection to server " + server.config.getLabel() + " has been shut down", null);
        }
    }

    /**
     * Thrown when unable to establish a connection to the remote server.
     */
    public static class ExConnect extends TransientIOFailure {

        public ExConnect(ConnectionSettings conf, Throwable e) {
            super(describe(conf, e), e);
        }

        /**
         * When the server resolved to more than one address, all addresses are listed, or conf.host
         * when addresses is null. The cause's message is appended only if it has one.
         */
        private static String describe(ConnectionSettings conf, Throwable e) {
            String msg = "Cannot connect to server " + conf.getLabel();
            if (conf.getResolvedCount() > 1) {
                msg = msg + " or any of [" + (conf.addresses == null ? conf.host : conf.addresses.toString()) + "]";
            }
            msg = msg + " using port " + conf.port;
            if (e != null) {
                String emsg = e.getMessage();
                if (emsg != null) {
                    msg += ": " + emsg;
                }
            }
            return msg;
        }
    }
}
