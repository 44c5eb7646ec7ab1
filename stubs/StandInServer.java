/*
 * STAND-IN for the data server. This is NOT the real server: it is a small plain program that
 * answers the client's requests so that the client's jobs and tests can run on one machine.
 * It keeps everything in memory and serves only the services listed in SERVICES below.
 *
 * Start (from the project root; JDK 17 single-file launcher, no build step):
 *   java stubs/StandInServer.java --domain d --user u --password p
 *        [--users FILE] [--token [APP:]TOKEN]... [--host 127.0.0.1]
 *        [--http-port N] [--https-port N] [--tcp-port N] [--tcpips-port N] [--keystore FILE]
 * A port of 0 or one left out turns that transport off; "free" takes any free port. The bound
 * ports are printed, one line each: "http 127.0.0.1 PORT", "https ...", "tcpip ...",
 * "tcpips ...", then "ready".
 * --users FILE: one user a line, "domain user password" ('#' starts a comment).
 * --password-expired DOMAIN:USER (again for more users): the user's password has expired; logon
 * with it answers password-expired until authentication.user.password.expired.set replaces it.
 * The TLS transports use a self-signed certificate that keytool makes at first start in the key
 * store file (default: standin-keystore.p12 beside this file, git-ignored).
 *
 * REQUEST FORMAT (the format the client's ServerSession2 and
 * HttpTransport write). All integers big-endian, all XML UTF-8. One request gets exactly one
 * reply, in order, on the same connection. A message is an ordered list of records; the FIRST
 * record of every request and reply is the XML document (type text/xml), each further record is
 * one content stream (an input in a request, an output in a reply).
 *
 * Framing, tcpip (tcpips: the same inside TLS). The connection serves many requests. Each record
 * is a 16-byte header, the type and the body (app.core.TransferStreamReader reads replies;
 * requests use the same layout): [0] version 1; [1] flags, bit 0 = body is zlib-deflated (never
 * on the XML record); [2..9] int64 body size, or -1 = chunked body: [int32 n][n bytes] repeated,
 * ended by int32 -1; [10..13] int32 number of records that still follow this one (last: 0);
 * [14..15] int16 type length; then the type, UTF-8 (length 0 = "content/unknown"); then the body.
 *
 * Framing, http (https: the same inside TLS). The request is
 *   POST /__mflux_svc__/ HTTP/1.1, Host, Content-Type: application/dime, and Content-Length: n
 *   or Transfer-Encoding: chunked; through a proxy the request line names the absolute URI;
 * the body is a DIME message. The reply is "HTTP/1.1 200 OK" (the reason must not be empty),
 * Content-Type: application/dime, Content-Length, and a DIME message; a service error is still a
 * 200 with an error document. "Connection: close" (or HTTP/1.0) ends the connection after the
 * reply. A DIME record (arc.message.DimeRecord reads it): byte 0 = 0x08 (version 1 << 3) | MB
 * 0x04 (first record of the message) | ME 0x02 (last record) | CF 0x01 (chunk continues in the
 * next record); byte 1 = TYPE_T << 4 (1 = media type; 0 on continuation chunks; 3 = unknown);
 * u16 OPTIONS_LENGTH (0), u16 ID_LENGTH (0), u16 TYPE_LENGTH, u32 DATA_LENGTH; then type and
 * data, each zero-padded to a multiple of 4. No compression on http/https.
 *
 * Request document:
 *   <request id="ID" session="SID" outputs="N">
 *     <service name="SVC"/>
 *     <identity type="secure.identity" app="APP">TOKEN</identity>
 *     <args>ARGS</args>
 *     <input type="MIME" ext="EXT" store="STORE" size="BYTES"/>
 *   </request>
 * id: echoed in the reply. session: once the client holds a session id. outputs: how many output
 * streams the client accepts. identity: only with an auth token (a valid token authenticates
 * the call in place of a session). args: the arguments as sibling elements (":x v" -> <x>v</x>,
 * "-a v" -> attribute a="v" on the element it follows). One <input> per input record that
 * follows. <route> (only from the peer command) is ignored, like any unknown element or
 * attribute: the stand-in runs the service itself. A call needs a valid session or token unless
 * SVC is system.logon, system.gateway.logon, system.multifactor.supported, authentication.*,
 * service.execute or asset.shareable.*; else the reply is session-invalid.
 *
 * Reply document: <response id="ID"><result>RESULT-ELEMENTS</result></response>, then one
 * record per output stream, whose type is the output's MIME type. Or, with no output records:
 *   <response id="ID">
 *     <error code="CODE" service="SVC">
 *       <simple>SIMPLE-REASON</simple>   (one or more)
 *       <reason>LONG REASON TEXT</reason>
 *     </error>
 *   </response>
 * CODE: session-invalid (ExSessionInvalid), authentication-failure (ExAuthenticationFailure),
 * authentication-failure-attempts-remain (with <attempts-remaining>N</attempts-remaining>),
 * password-expired, account-locked, multi-factor-enrol-required, login-identity, not-authorized;
 * anything else (here: error) is ServerClient.ExServer. This stand-in answers only error,
 * session-invalid, authentication-failure, password-expired and login-identity.
 *
 * Logon: system.logon with <domain>D</domain><user>U</user><password>P</password>, or with
 * <token>T</token>[<app>A</app>]; result <session>SID</session>. Logoff: system.logoff with the
 * session; the server forgets SID. The services and their results are in SERVICES below.
 * Certificate logon: system.logon with <domain>D</domain><certificate>true</certificate> over
 * https or tcpips. The TLS transports ask for a client certificate (the client presents the key
 * and certificate of its selected identity); the one this connection presented is the credential.
 * It must be one that server.certificate.trust.import was given (identity-trust-in-server), else
 * the reply is login-identity; the actor is then D:SUBJECT (the certificate's subject name).
 */

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.InflaterInputStream;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class StandInServer {

    static final String SERVICE_PATH = "/__mflux_svc__/";
    static final String STORE_PASSWORD = "stand-in";

    /** One record of a message: its MIME type and its bytes. */
    record Part(String type, byte[] data) {}

    /** A service: its name, whether it runs without a session, its help and its handler. */
    record Service(String name, boolean open, String description, String definition, Handler handler) {}

    /** One call: its arguments (the args element), session id, actor, inputs and outputs. */
    record Call(Element args, String session, String actor, List<Part> inputs, List<Part> outputs) {}

    interface Handler {
        /** Returns the result elements as XML text. */
        String run(Call call) throws Fault;
    }

    /** An error reply: the code the client maps to its exceptions, a short and a long reason. */
    static class Fault extends Exception {
        final String code, simple;
        String service;

        Fault(String code, String simple, String reason) {
            super(reason);
            this.code = code;
            this.simple = simple;
        }
    }

    // ---------------------------------------------------------------- state, in memory

    static final Map<String, String> passwords = new ConcurrentHashMap<>(); // "domain:user" -> password
    static final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> app ("" = any)
    static final Map<String, String> sessions = new ConcurrentHashMap<>(); // session id -> actor
    static final Set<String> expired = ConcurrentHashMap.newKeySet(); // "domain:user" whose password has expired
    static final Map<String, String> settings = new ConcurrentHashMap<>(); // actor and app -> <settings> XML
    /** The connection this thread serves (each connection has its own thread). */
    static final ThreadLocal<Socket> connection = new ThreadLocal<>();
    static final SecureRandom random = new SecureRandom();
    static final Map<String, Service> services = new LinkedHashMap<>();

    static void addUser(String domain, String user, String password) {
        passwords.put(domain + ":" + user, password);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (!a.startsWith("--") || i + 1 == args.length) {
                throw new IllegalArgumentException("Expected --name value, found: " + a);
            }
            String v = args[++i];
            switch (a) {
                case "--token" -> {
                    int c = v.indexOf(':');
                    tokens.put(v.substring(c + 1), c < 0 ? "" : v.substring(0, c));
                }
                case "--password-expired" -> expired.add(v);
                default -> opt.put(a.substring(2), v);
            }
        }
        if (opt.containsKey("user")) {
            addUser(opt.getOrDefault("domain", ""), opt.get("user"), opt.getOrDefault("password", ""));
        }
        if (opt.containsKey("users")) {
            for (String line : Files.readAllLines(Path.of(opt.get("users")))) {
                String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
                if (f.length == 3) {
                    addUser(f[0], f[1], f[2]);
                }
            }
        }
        InetAddress host = InetAddress.getByName(opt.getOrDefault("host", "127.0.0.1"));
        int http = port(opt, "http-port"), https = port(opt, "https-port");
        int tcp = port(opt, "tcp-port"), tcpips = port(opt, "tcpips-port");
        if (http == 0 && https == 0 && tcp == 0 && tcpips == 0) {
            throw new IllegalArgumentException("No transport: give --http-port, --https-port, --tcp-port or --tcpips-port");
        }
        SSLServerSocketFactory tls = https != 0 || tcpips != 0
                ? tlsFactory(opt.containsKey("keystore") ? Path.of(opt.get("keystore")) : defaultKeyStore()) : null;
        listen("http", http, host, null, true);
        listen("https", https, host, tls, true);
        listen("tcpip", tcp, host, null, false);
        listen("tcpips", tcpips, host, tls, false);
        System.out.println("ready");
        System.out.flush();
    }

    // ---------------------------------------------------------------- requests and replies

    /** Answers one request message with one reply message (the documents above). */
    static List<Part> handle(List<Part> request) {
        String id = "", name = "";
        List<Part> outputs = new ArrayList<>();
        String body;
        try {
            Element req = parse(request.get(0).data());
            id = req.getAttribute("id");
            Element service = child(req, "service");
            name = service == null ? "" : service.getAttribute("name");
            Element args = child(req, "args");
            if (args == null) {
                args = parse("<args/>".getBytes(StandardCharsets.UTF_8));
            }
            Element identity = child(req, "identity");
            String session = req.getAttribute("session");
            String actor = sessions.get(session);
            if (actor == null && identity != null) {
                actor = tokenActor(identity.getTextContent().trim(), identity.getAttribute("app"));
            }
            List<Part> inputs = request.subList(1, request.size());
            body = "<result>" + run(name, new Call(args, session, actor, inputs, outputs)) + "</result>";
        } catch (Fault f) {
            outputs.clear();
            body = "<error code=\"" + esc(f.code) + "\" service=\"" + esc(f.service == null ? name : f.service)
                    + "\"><simple>" + esc(f.simple) + "</simple><reason>" + esc(f.getMessage()) + "</reason></error>";
        } catch (Exception e) {
            outputs.clear();
            body = "<error code=\"error\" service=\"" + esc(name) + "\"><simple>invalid-request</simple><reason>"
                    + esc(String.valueOf(e)) + "</reason></error>";
        }
        List<Part> reply = new ArrayList<>();
        reply.add(new Part("text/xml", ("<response id=\"" + esc(id) + "\">" + body + "</response>")
                .getBytes(StandardCharsets.UTF_8)));
        reply.addAll(outputs);
        return reply;
    }

    /** Runs a service, checking first that the call is authenticated where the service needs it. */
    static String run(String name, Call call) throws Fault {
        try {
            Service s = services.get(name);
            if (s == null || name.startsWith("cluster.")) {
                throw new Fault("error", "unknown-service", "Service '" + name + "' does not exist");
            }
            if (!s.open() && call.actor() == null) {
                throw new Fault("session-invalid", "session-invalid", "The session is not valid: log on first");
            }
            return s.handler().run(call);
        } catch (Fault f) {
            if (f.service == null) {
                f.service = name;
            }
            throw f;
        }
    }

    /** The actor of a token, or null when the token is not known for that app. */
    static String tokenActor(String token, String app) {
        String bound = tokens.get(token);
        if (bound == null || !(bound.isEmpty() || bound.equals(app))) {
            return null;
        }
        return "token" + (app.isEmpty() ? "" : ":" + app);
    }

    static String newSession(String actor) {
        String id = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        sessions.put(id, actor);
        return "<session>" + id + "</session>";
    }

    // ---------------------------------------------------------------- SERVICES

    static {
        add("system.logon", true, "Logs on with a domain, user and password, or with a token, and returns the new session id.",
                el("domain", "string", 0, "1", "The authentication domain.") + el("user", "string", 0, "1", "The user name.")
                        + el("password", "password", 0, "1", "The user's password.")
                        + el("token", "string", 0, "1", "A secure identity token, in place of domain, user and password.")
                        + el("app", "string", 0, "1", "The application the token is for.")
                        + el("certificate", "boolean", 0, "1", "Log on with the TLS client certificate of the connection, in place "
                        + "of user and password."),
                c -> {
                    String token = text(c.args(), "token");
                    if (token != null) {
                        String actor = tokenActor(token, Objects.requireNonNullElse(text(c.args(), "app"), ""));
                        if (actor == null) {
                            throw new Fault("authentication-failure", "authentication-failure", "Token logon failed: the token is not valid");
                        }
                        return newSession(actor);
                    }
                    String domain = text(c.args(), "domain"), user = text(c.args(), "user");
                    if ("true".equals(text(c.args(), "certificate"))) {
                        return newSession(domain + ":" + trustedClient().getSubjectX500Principal().getName());
                    }
                    String password = passwords.get(domain + ":" + user);
                    if (password == null || !password.equals(text(c.args(), "password"))) {
                        throw new Fault("authentication-failure", "authentication-failure",
                                "Authentication failed for user '" + user + "' in domain '" + domain + "'");
                    }
                    if (expired.contains(domain + ":" + user)) {
                        throw new Fault("password-expired", "password-expired", "The password of user '" + user + "' has expired");
                    }
                    return newSession(domain + ":" + user);
                });
        add("system.logoff", false, "Logs off: the session ends.", "", c -> {
            sessions.remove(c.session());
            return "";
        });
        add("server.ping", false, "Answers with the server's time, and returns each echo argument as it was sent.",
                el("echo", "document", 0, "infinity", "Any element, with any attributes, to return unchanged.")
                        + el("size", "long", 0, "1", "The number of bytes to return as an output."),
                c -> {
                    long now = System.currentTimeMillis();
                    StringBuilder b = new StringBuilder("<time millis=\"" + now + "\">" + Instant.ofEpochMilli(now) + "</time>");
                    for (Element e : children(c.args(), "echo")) {
                        b.append(xml(e));
                    }
                    // the data sent (inputs) is counted; <size>N</size> asks for N bytes back as an output
                    long sent = c.inputs().stream().mapToLong(i -> i.data().length).sum();
                    String size = text(c.args(), "size");
                    if (size != null) {
                        c.outputs().add(new Part("application/octet-stream", new byte[Integer.parseInt(size)]));
                    }
                    return b.append("<size bytes=\"").append(size != null ? size : String.valueOf(sent)).append("\"/>").toString();
                });
        add("system.service.list", false, "Lists the names of the services this server serves.", "", c -> {
            StringBuilder b = new StringBuilder();
            services.keySet().forEach(n -> b.append("<service>").append(esc(n)).append("</service>"));
            return b.toString();
        });
        add("system.service.describe", false, "Describes the named services, or all services: their help, arguments and data counts.",
                el("service", "string", 0, "infinity", "The name of a service to describe; without it, all are described.")
                        + el("reload", "boolean", 0, "1", "Reload the definitions (they never change here)."),
                c -> {
                    // a name that is no service describes nothing: the command line client asks
                    // for every command it runs, the terminal's own commands included
                    List<String> named = new ArrayList<>();
                    for (Element e : children(c.args(), "service")) {
                        named.add(e.getTextContent().trim());
                    }
                    StringBuilder b = new StringBuilder();
                    for (Service s : services.values()) {
                        if (named.isEmpty() || named.contains(s.name())) {
                            b.append(describe(s));
                        }
                    }
                    return b.toString();
                });
        add("service.execute", true, "Executes another service, given by name, with its arguments; returns its reply.",
                "<element name=\"service\" type=\"string\" min-occurs=\"1\" max-occurs=\"1\"><description>The arguments of "
                        + "the service, as XML text.</description>" + at("name", "string", "1", "The service to execute.")
                        + at("outputs", "integer", "0", "The number of outputs the caller accepts.")
                        + at("if-not-exists", "enumeration", "0", "'ignore' answers an empty reply when the service does not exist.")
                        + "</element>" + el("input-ticket", "long", 0, "infinity", "Not used here: the inputs of this request go to the service.")
                        + el("background", "document", 0, "1", "Not used here: the service always runs at once."),
                c -> {
                    // if-not-exists="ignore" answers a reply with no response where the service is
                    // missing (as RemoteServer.queryMinIoSize and PingService expect), else an error
                    Element svc = child(c.args(), "service");
                    String name = svc == null ? "" : svc.getAttribute("name");
                    if ("ignore".equals(svc == null ? "" : svc.getAttribute("if-not-exists"))
                            && (!services.containsKey(name) || name.startsWith("cluster."))) {
                        return "<reply service=\"" + esc(name) + "\"/>";
                    }
                    Element args = svc;
                    if (svc != null && child(svc, null) == null && !svc.getTextContent().isBlank()) {
                        try {
                            args = parse(("<args>" + svc.getTextContent() + "</args>").getBytes(StandardCharsets.UTF_8));
                        } catch (Exception e) {
                            throw new Fault("error", "invalid-arguments", "The arguments of '" + name + "' are not XML: " + e.getMessage());
                        }
                    }
                    // the inputs are the content of the input tickets (server.io.write), else the request's own
                    List<Part> inputs = new ArrayList<>();
                    for (Element t : children(c.args(), "input-ticket")) {
                        inputs.add(StandInServer.written.remove(Long.parseLong(t.getTextContent().trim())));
                    }
                    String result = run(name, new Call(args, c.session(), c.actor(), inputs.isEmpty() ? c.inputs() : inputs, c.outputs()));
                    return "<reply service=\"" + esc(name) + "\"><response>" + result + "</response></reply>";
                });
        add("authentication.domain.provider.list", true, "Lists the authentication providers of a domain: here, none (all users are local).",
                el("domain", "string", 1, "1", "The authentication domain."),
                c -> {
                    String domain = text(c.args(), "domain") + ":";
                    if (passwords.keySet().stream().noneMatch(k -> k.startsWith(domain))) {
                        throw new Fault("error", "unknown-domain", "Authentication domain '" + text(c.args(), "domain") + "' does not exist");
                    }
                    return "";
                });
    }

    // ---------------------------------------------------------------- user settings and passwords

    static {
        add("user.self.settings.get", false, "Returns the settings the user (actor) of the session saved for an application.",
                el("app", "string", 1, "1", "The application."), c -> settings.getOrDefault(c.actor() + "\n" + text(c.args(), "app"), ""));
        add("user.self.settings.set", false, "Saves the user's settings for an application, in place of those saved before.",
                el("app", "string", 1, "1", "The application.") + el("settings", "document", 1, "1", "The settings: any elements."),
                c -> {
                    Element saved = child(c.args(), "settings");
                    if (saved == null) {
                        throw new Fault("error", "missing-argument", "The settings must be given");
                    }
                    settings.put(c.actor() + "\n" + text(c.args(), "app"), xml(saved));
                    return "";
                });
        String change = el("domain", "string", 1, "1", "The authentication domain.") + el("user", "string", 1, "1", "The user name.")
                + el("old-password", "password", 0, "1", "The user's password now.") + el("password", "password", 1, "1", "The new password.");
        add("authentication.domain.password.check", true, "Checks a new password: whether it is valid (the reasons if not) and its strength.",
                change, c -> {
                    String p = Objects.requireNonNullElse(text(c.args(), "password"), "");
                    int classes = 0;
                    for (String kind : new String[] {".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^a-zA-Z0-9].*"}) {
                        classes += p.matches(kind) ? 1 : 0;
                    }
                    int score = Math.min(100, p.length() * 5 + classes * 10);
                    List<String> reasons = passwordFaults(c.args());
                    StringBuilder b = new StringBuilder("<valid>" + reasons.isEmpty() + "</valid>");
                    reasons.forEach(r -> b.append("<reason>").append(esc(r)).append("</reason>"));
                    return b.append("<strength score=\"").append(score).append("\">")
                            .append(score < 40 ? "weak" : score < 70 ? "medium" : "strong").append("</strength>").toString();
                });
        add("authentication.user.password.expired.set", true, "Replaces a user's password, expired or not, with a new one.", change, c -> {
            String key = text(c.args(), "domain") + ":" + text(c.args(), "user");
            if (!Objects.equals(passwords.get(key), text(c.args(), "old-password"))) {
                throw new Fault("authentication-failure", "authentication-failure", "The old password of '" + key + "' is not correct");
            }
            List<String> reasons = passwordFaults(c.args());
            if (!reasons.isEmpty()) {
                throw new Fault("error", "invalid-password", String.join("; ", reasons));
            }
            passwords.put(key, text(c.args(), "password"));
            expired.remove(key);
            return "";
        });
    }

    /** Why the new password of a change is refused; none when it is accepted. */
    static List<String> passwordFaults(Element args) {
        String p = Objects.requireNonNullElse(text(args, "password"), "");
        List<String> reasons = new ArrayList<>();
        if (p.length() < 8) {
            reasons.add("The password must have at least 8 characters");
        }
        if (p.equals(text(args, "old-password"))) {
            reasons.add("The new password must differ from the old one");
        }
        return reasons;
    }

    /** The client certificate of this TLS connection, if the server trusts it (certificate logon). */
    static X509Certificate trustedClient() throws Fault {
        try {
            if (connection.get() instanceof SSLSocket s && s.getSession().getPeerCertificates()[0] instanceof X509Certificate x) {
                synchronized (trusted) {
                    if (trusted.containsValue(x)) {
                        return x;
                    }
                }
            }
        } catch (SSLPeerUnverifiedException none) {
            // no client certificate
        }
        throw new Fault("login-identity", "login-identity", "Certificate logon needs a TLS client certificate that the server trusts");
    }

    // ---------------------------------------------------------------- server certificates

    /** The TLS key store (its key entries are the server's identities); null without TLS. */
    static KeyStore tlsStore;
    /** The certificates the server trusts for client authentication, by id. */
    static final Map<String, X509Certificate> trusted = new LinkedHashMap<>();

    static {
        add("server.certificate.identity.list", false, "Lists the server's secure identities: the keys of its TLS transports.", "",
                c -> {
                    StringBuilder b = new StringBuilder();
                    for (String alias : identities()) {
                        b.append("<identity id=\"").append(esc(alias)).append("\"><name>")
                                .append(esc(((X509Certificate) certificates(alias)[0]).getSubjectX500Principal().getName()))
                                .append("</name></identity>");
                    }
                    return b.toString();
                });
        add("server.certificate.identity.get", false, "Returns the certificate chain of a server identity, as PEM.",
                el("id", "string", 1, "1", "The id of the identity."),
                c -> {
                    String id = text(c.args(), "id");
                    if (!identities().contains(id)) {
                        throw new Fault("error", "identity-not-found", "No server identity '" + id + "'");
                    }
                    StringBuilder b = new StringBuilder();
                    for (Certificate cert : certificates(id)) {
                        b.append(pem(cert));
                    }
                    return "<certificate>" + esc(b.toString()) + "</certificate>";
                });
        add("server.certificate.trust.import", false, "Adds the PEM certificates of the input to the server's trust store, or "
                        + "replaces the trusted certificates with the same subject.",
                el("validate", "boolean", 0, "1", "Check that the current date is within the certificate's dates of use (default true).")
                        + el("replacement", "boolean", 0, "1", "Replace the trusted certificate with the same subject (default false)."),
                c -> {
                    if (c.inputs().isEmpty()) {
                        throw new Fault("error", "missing-input", "The certificate must be given as input");
                    }
                    Collection<? extends Certificate> certs;
                    try {
                        certs = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(c.inputs().get(0).data()));
                    } catch (CertificateException e) {
                        throw new Fault("error", "invalid-certificate", "The input is not a certificate: " + e.getMessage());
                    }
                    boolean replacement = "true".equals(text(c.args(), "replacement"));
                    StringBuilder b = new StringBuilder();
                    synchronized (trusted) {
                        for (Certificate cert : certs) {
                            X509Certificate x = (X509Certificate) cert;
                            if (!"false".equals(text(c.args(), "validate"))) {
                                try {
                                    x.checkValidity();
                                } catch (CertificateException e) {
                                    throw new Fault("error", "certificate-not-current", e.getMessage());
                                }
                            }
                            String id = null;
                            for (Map.Entry<String, X509Certificate> t : trusted.entrySet()) {
                                if (replacement ? t.getValue().getSubjectX500Principal().equals(x.getSubjectX500Principal())
                                        : t.getValue().equals(x)) {
                                    id = t.getKey();
                                }
                            }
                            String subject = x.getSubjectX500Principal().getName();
                            if (replacement && id == null) {
                                throw new Fault("error", "trust-not-found", "No trusted certificate to replace for " + subject);
                            }
                            if (!replacement && id != null) {
                                throw new Fault("error", "trust-already-exists", "Already trusted as " + id + ": " + subject);
                            }
                            id = id == null ? String.valueOf(trusted.size() + 1) : id;
                            trusted.put(id, x);
                            b.append("<certificate id=\"").append(id).append("\"><subject>").append(esc(subject))
                                    .append("</subject></certificate>");
                        }
                    }
                    return b.toString();
                });
    }

    /** The aliases of the TLS key entries. */
    static List<String> identities() throws Fault {
        try {
            List<String> ids = new ArrayList<>();
            for (String alias : tlsStore == null ? List.<String>of() : Collections.list(tlsStore.aliases())) {
                if (tlsStore.isKeyEntry(alias)) {
                    ids.add(alias);
                }
            }
            return ids;
        } catch (KeyStoreException e) {
            throw new Fault("error", "key-store", e.toString());
        }
    }

    static Certificate[] certificates(String alias) throws Fault {
        try {
            return tlsStore.getCertificateChain(alias);
        } catch (KeyStoreException e) {
            throw new Fault("error", "key-store", e.toString());
        }
    }

    static String pem(Certificate cert) throws Fault {
        try {
            return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(cert.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
        } catch (CertificateEncodingException e) {
            throw new Fault("error", "certificate-encoding", e.toString());
        }
    }

    // ---------------------------------------------------------------- assets and namespaces
    // SHARED by import and export: the one in-memory store of namespaces and assets. Import's
    // asset services (asset.create, asset.set, ...) and export's (asset.get, asset.query, ...)
    // all work on it; add to it rather than making another.

    /** An asset: its metadata XML (the children of meta) and its content (null: none). */
    static final class Asset {
        long id;
        String namespace, name, type = "content/unknown", meta = "", ctype, ext;
        byte[] content;
        /** Import: the collection asset it is in (its path is then below the collection's), and more. */
        Long pid;
        boolean collection;
        int version = 1;
        String description, lctype, store = "data", url, link;

        String path() {
            return pid != null ? assets.get(pid).path() + "/" + name : (namespace.equals("/") ? "" : namespace) + "/" + name;
        }

        /** What a change to the asset changes: compared before and after asset.set. */
        String state() {
            return String.join("|", description, type, lctype, ctype, ext, url, link, meta) + Arrays.hashCode(content);
        }

        /** The asset element that asset.get and asset.query (get-meta) answer. */
        String describe() {
            return "<asset id=\"" + id + "\"><namespace>" + esc(namespace) + "</namespace><name>" + esc(name)
                    + "</name><path>" + esc(path()) + "</path><type>" + esc(type) + "</type><meta>" + meta + "</meta>"
                    + (content == null ? "" : "<content><type" + (ext == null ? "" : " ext=\"" + esc(ext) + "\"") + ">"
                    + esc(ctype) + "</type><size>" + content.length + "</size><store type=\"file-system\">" + esc(store) + "</store></content>")
                    + "</asset>";
        }
    }

    static final Map<Long, Asset> assets = new TreeMap<>();
    static final Set<String> namespaces = new TreeSet<>(Set.of("/"));
    static long lastAssetId;

    /** The namespace path, normalized: "/a/b", or "/" for the root. */
    static String namespace(String ns) throws Fault {
        if (ns == null || !ns.startsWith("/")) {
            throw new Fault("error", "invalid-namespace", "Expected an absolute namespace path, found: " + ns);
        }
        ns = ns.replaceAll("/+", "/");
        return ns.length() > 1 && ns.endsWith("/") ? ns.substring(0, ns.length() - 1) : ns;
    }

    static String parent(String ns) {
        int i = ns.lastIndexOf('/');
        return i <= 0 ? "/" : ns.substring(0, i);
    }

    /** Creates the namespace and, with all, its missing parents. */
    static void createNamespace(String ns, boolean all) throws Fault {
        if (!namespaces.contains(parent(ns))) {
            if (!all) {
                throw new Fault("error", "namespace-not-found", "The parent namespace of '" + ns + "' does not exist");
            }
            createNamespace(parent(ns), true);
        }
        namespaces.add(ns);
    }

    /** The asset an id names: a number, or "path=NAMESPACE/NAME". */
    static Asset asset(String id) throws Fault {
        Asset a = null;
        if (id != null && id.startsWith("path=")) {
            String path = id.substring(5);
            a = assets.values().stream().filter(x -> x.path().equals(path)).findFirst().orElse(null);
        } else if (id != null && id.matches("\\d+")) {
            a = assets.get(Long.parseLong(id));
        }
        if (a == null) {
            throw new Fault("error", "asset-not-found", "No asset with id '" + id + "'");
        }
        return a;
    }

    static {
        add("asset.namespace.exists", false, "Whether the namespace exists.", el("namespace", "string", 1, "1", "The namespace path."),
                c -> {
                    synchronized (assets) {
                        String ns = namespace(text(c.args(), "namespace"));
                        return "<exists namespace=\"" + esc(ns) + "\">" + namespaces.contains(ns) + "</exists>";
                    }
                });
        add("asset.namespace.create", false, "Creates a namespace.", el("namespace", "string", 1, "1", "The namespace path.")
                + el("all", "boolean", 0, "1", "Create the missing parent namespaces too."),
                c -> {
                    synchronized (assets) {
                        String ns = namespace(text(c.args(), "namespace"));
                        if (namespaces.contains(ns)) {
                            throw new Fault("error", "namespace-exists", "The namespace '" + ns + "' already exists");
                        }
                        createNamespace(ns, "true".equals(text(c.args(), "all")) || "true".equals(child(c.args(), "namespace").getAttribute("all")));
                        return "";
                    }
                });
        add("asset.namespace.list", false, "Lists the namespaces in a namespace.", el("namespace", "string", 1, "1", "The namespace path."),
                c -> {
                    synchronized (assets) {
                        String ns = namespace(text(c.args(), "namespace"));
                        if (!namespaces.contains(ns)) {
                            throw new Fault("error", "namespace-not-found", "The namespace '" + ns + "' does not exist");
                        }
                        StringBuilder b = new StringBuilder("<namespace path=\"" + esc(ns) + "\">");
                        for (String n : namespaces) {
                            if (!n.equals("/") && parent(n).equals(ns)) {
                                b.append("<namespace>").append(esc(n.substring(n.lastIndexOf('/') + 1))).append("</namespace>");
                            }
                        }
                        return b.append("</namespace>").toString();
                    }
                });
        add("asset.namespace.store.name", false, "The name of the store that holds the content of a namespace's assets.",
                el("namespace", "string", 1, "1", "The namespace path.")
                        + el("traverse", "boolean", 0, "1", "Answer for the nearest existing namespace up the path."), c -> {
                    synchronized (assets) {
                        String ns = namespace(text(c.args(), "namespace"));
                        // traverse: the nearest namespace up the path (import asks before it makes the namespace)
                        while ("true".equals(text(c.args(), "traverse")) && !namespaces.contains(ns)) {
                            ns = parent(ns);
                        }
                        if (!namespaces.contains(ns)) {
                            throw new Fault("error", "namespace-not-found", "The namespace '" + ns + "' does not exist");
                        }
                        return "<store>data</store>";
                    }
                });
        add("asset.exists", false, "Whether the asset exists.", el("id", "string", 1, "1", "The asset id, or path=NAMESPACE/NAME."),
                c -> {
                    synchronized (assets) {
                        String id = text(c.args(), "id");
                        boolean exists;
                        try {
                            exists = asset(id) != null;
                        } catch (Fault f) {
                            exists = false;
                        }
                        return "<exists id=\"" + esc(id) + "\">" + exists + "</exists>";
                    }
                });
        add("asset.create", false, "Creates an asset, with the content of the input if there is one, and returns its id.",
                el("namespace", "string", 0, "1", "The namespace (attribute create=true creates it); default /.")
                        + el("name", "string", 0, "1", "The name; default the id.") + el("type", "string", 0, "1", "The asset's MIME type.")
                        + el("meta", "document", 0, "1", "The metadata."),
                c -> {
                    synchronized (assets) {
                        Element nse = child(c.args(), "namespace");
                        String ns = namespace(nse == null ? "/" : nse.getTextContent().trim());
                        if (!namespaces.contains(ns)) {
                            if (nse == null || !"true".equals(nse.getAttribute("create"))) {
                                throw new Fault("error", "namespace-not-found", "The namespace '" + ns + "' does not exist");
                            }
                            createNamespace(ns, true);
                        }
                        Asset a = new Asset();
                        a.id = ++lastAssetId;
                        a.namespace = ns;
                        Element pid = child(c.args(), "pid");
                        if (pid != null) {
                            String forCreate = pid.getAttribute("namespace-for-create");
                            a.pid = collection(pid.getTextContent().trim(), "true".equals(pid.getAttribute("create")),
                                    forCreate.isEmpty() ? ns : forCreate).id;
                        }
                        a.collection = "true".equals(text(c.args(), "collection"));
                        a.name = Objects.requireNonNullElse(text(c.args(), "name"), String.valueOf(a.id));
                        if (assets.values().stream().anyMatch(x -> x.path().equals(a.path()))) {
                            throw new Fault("error", "asset-exists", "An asset '" + a.path() + "' already exists");
                        }
                        update(a, c);
                        int dot = a.name.lastIndexOf('.');
                        if (a.content != null && a.ext == null && dot >= 0) {
                            a.ext = a.name.substring(dot + 1);
                        }
                        assets.put(a.id, a);
                        return "<id>" + a.id + "</id>";
                    }
                });
        add("asset.get", false, "Returns the asset's metadata, and its content as an output.", el("id", "string", 1, "1",
                "The asset id, or path=NAMESPACE/NAME."),
                c -> {
                    synchronized (assets) {
                        Asset a = asset(text(c.args(), "id"));
                        if (a.content != null) {
                            c.outputs().add(new Part(a.ctype, a.content));
                        }
                        return a.describe();
                    }
                });
        add("asset.destroy", false, "Destroys the asset.", el("id", "string", 1, "1", "The asset id, or path=NAMESPACE/NAME."),
                c -> {
                    synchronized (assets) {
                        assets.remove(asset(text(c.args(), "id")).id);
                        return "";
                    }
                });
        add("asset.query", false, "Selects the assets that match a query and returns their ids, or performs an action on them.",
                el("where", "string", 0, "1", "The query, e.g. namespace>='/a' and name='b' (namespace>= includes the descendant "
                        + "namespaces); default all assets.")
                        + el("action", "enumeration", 0, "1", "get-meta, count, sum (of the xpath content/size) or pipe (to the service).")
                        + el("idx", "long", 0, "1", "The first to return, from 1.") + el("size", "string", 0, "1", "How many to return, "
                        + "or infinity; default 100.") + el("xpath", "string", 0, "1", "For sum: content/size.")
                        + el("service", "document", 0, "1", "For pipe: the service (attribute name) each asset's id is sent to."),
                c -> {
                    synchronized (assets) {
                        String where = text(c.args(), "where");
                        List<Asset> found = new ArrayList<>();
                        for (Asset a : assets.values()) {
                            if (where == null || where.isEmpty() || new Query(where, a).matches()) {
                                found.add(a);
                            }
                        }
                        String action = Objects.requireNonNullElse(text(c.args(), "action"), "get-id");
                        switch (action) {
                            case "count":
                                return "<value>" + found.size() + "</value>";
                            case "sum":
                                return "<value>" + found.stream().mapToLong(a -> a.content == null ? 0 : a.content.length).sum() + "</value>";
                            case "pipe":
                                String svc = child(c.args(), "service") == null ? "" : child(c.args(), "service").getAttribute("name");
                                for (Asset a : found) {
                                    Element id = c.args().getOwnerDocument().createElement("args");
                                    id.appendChild(id.getOwnerDocument().createElement("id")).setTextContent(String.valueOf(a.id));
                                    run(svc, new Call(id, c.session(), c.actor(), List.of(), new ArrayList<>()));
                                }
                                return "";
                            default:
                                int idx = Integer.parseInt(Objects.requireNonNullElse(text(c.args(), "idx"), "1"));
                                String size = Objects.requireNonNullElse(text(c.args(), "size"), "100");
                                int end = size.equals("infinity") ? found.size() : Math.min(found.size(), idx - 1 + Integer.parseInt(size));
                                StringBuilder b = new StringBuilder();
                                for (Asset a : found.subList(Math.min(idx - 1, end), end)) {
                                    b.append(action.equals("get-meta") ? a.describe() : "<id>" + a.id + "</id>");
                                }
                                return b.append(end < found.size() ? "<cursor><next>" + (end + 1) + "</next></cursor>" : "").toString();
                        }
                    }
                });
        add("actor.self.describe", false, "Describes the user (actor) of the session.", "",
                // a token logon's actor is no user: its type is the one the client sends the token as
                c -> "<actor type=\"" + (passwords.containsKey(c.actor()) ? "user" : "secure.identity") + "\" name=\""
                        + esc(c.actor()) + "\"/>");
        add("asset.meta.transform.provider.describe", false, "Describes a metadata transform provider: here it has no profiles.",
                el("provider", "string", 1, "1", "The provider, e.g. XSLT."), c -> "<provider name=\"" + esc(text(c.args(), "provider")) + "\"/>");
    }

    /**
     * A query of asset.query: conditions FIELD OP 'VALUE' (FIELD: namespace, name, type or id; OP: =,
     * !=, <, <=, >, >=; namespace>= is the namespace and its descendants; VALUE may be
     * ignore-case('VALUE')) and "asset has content", joined with and, or, not and parentheses.
     */
    static final class Query {
        final List<String> tokens = new ArrayList<>();
        final Asset asset;
        int pos;

        Query(String where, Asset asset) throws Fault {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("'(?:\\\\.|[^'\\\\])*'|>=|<=|!=|[\\w.-]+|\\S").matcher(where);
            while (m.find()) {
                tokens.add(m.group());
            }
            this.asset = asset;
        }

        boolean matches() throws Fault {
            boolean r = or();
            if (pos != tokens.size()) {
                throw new Fault("error", "invalid-query", "Unexpected '" + tokens.get(pos) + "' in the query");
            }
            return r;
        }

        String next() throws Fault {
            if (pos == tokens.size()) {
                throw new Fault("error", "invalid-query", "The query ends too early");
            }
            return tokens.get(pos++);
        }

        boolean at(String t) {
            return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(t);
        }

        boolean or() throws Fault {
            boolean r = and();
            while (at("or")) {
                pos++;
                r |= and();
            }
            return r;
        }

        boolean and() throws Fault {
            boolean r = condition();
            while (at("and")) {
                pos++;
                r &= condition();
            }
            return r;
        }

        boolean condition() throws Fault {
            String t = next();
            if (t.equals("(")) {
                boolean r = or();
                next();
                return r;
            }
            if (t.equalsIgnoreCase("not")) {
                return !condition();
            }
            if (t.equalsIgnoreCase("asset") && next().equalsIgnoreCase("has") && next().equalsIgnoreCase("content")) {
                return asset.content != null;
            }
            String op = next();
            boolean ignoreCase = at("ignore-case");
            if (ignoreCase) {
                pos += 2;
            }
            String v = next();
            if (ignoreCase) {
                next();
            }
            if (!v.startsWith("'")) {
                throw new Fault("error", "invalid-query", "Expected a quoted value, found " + v);
            }
            v = v.substring(1, v.length() - 1).replaceAll("\\\\(.)", "$1");
            String field = switch (t) {
                case "namespace" -> asset.namespace;
                case "name" -> asset.name;
                case "type" -> asset.type;
                case "id" -> String.valueOf(asset.id);
                default -> throw new Fault("error", "invalid-query", "Unknown field '" + t + "' in the query");
            };
            if (field == null) {
                return false;
            }
            if (t.equals("namespace") && op.equals(">=")) {
                return field.equals(v) || field.startsWith(v.endsWith("/") ? v : v + "/");
            }
            int cmp = ignoreCase ? field.compareToIgnoreCase(v) : field.compareTo(v);
            return switch (op) {
                case "=" -> cmp == 0;
                case "!=" -> cmp != 0;
                case "<" -> cmp < 0;
                case "<=" -> cmp <= 0;
                case ">" -> cmp > 0;
                case ">=" -> cmp >= 0;
                default -> throw new Fault("error", "invalid-query", "Unknown operator '" + op + "' in the query");
            };
        }
    }

    // ---------------------------------------------------------------- import: collections, asset changes, tasks

    static final Map<Long, Task> tasks = new LinkedHashMap<>();
    /** Content written with server.io.write, by ticket, until a service.execute takes it. */
    static final Map<Long, Part> written = new ConcurrentHashMap<>();
    static final AtomicLong lastTicket = new AtomicLong();

    /** A named task, as the import reports its work on it. */
    static final class Task {
        long id = lastTicket.incrementAndGet(), total = -1, done, skipped, bytes;
        String name, state = "executing";
    }

    /** The asset an id names, or null. */
    static Asset find(String id) {
        try {
            return asset(id);
        } catch (Fault none) {
            return null;
        }
    }

    /** The collection asset that a pid names; created, with its missing parents, where asked. */
    static Asset collection(String id, boolean create, String ns) throws Fault {
        Asset c = find(id);
        if (c == null && create && id.startsWith("path=")) {
            String path = namespace(id.substring(5));
            c = new Asset();
            c.id = ++lastAssetId;
            c.collection = true;
            c.name = path.substring(path.lastIndexOf('/') + 1);
            // the parent is a collection (made where missing) unless it is the namespace itself
            String up = parent(path), home = namespace(ns != null ? ns : up);
            if (find("path=" + up) != null || !up.equals(home) && up.startsWith(home.equals("/") ? "/" : home + "/")) {
                c.pid = collection("path=" + up, true, ns).id;
                c.namespace = assets.get(c.pid).namespace;
            } else {
                c.namespace = home;
                if (!namespaces.contains(c.namespace)) {
                    createNamespace(c.namespace, true);
                }
            }
            assets.put(c.id, c);
        }
        if (c == null || !c.collection) {
            throw new Fault("error", "collection-not-found", "No collection asset '" + id + "'");
        }
        return c;
    }

    /** Sets what asset.create and asset.set give besides the name and place. */
    static void update(Asset a, Call c) {
        for (Element e : children(c.args(), null)) {
            String v = e.getTextContent().trim();
            switch (e.getTagName()) {
                case "description" -> a.description = v;
                case "type" -> a.type = v;
                case "lctype" -> a.lctype = v;
                case "ctype" -> a.ctype = v;
                case "cext" -> a.ext = v;
                case "store" -> a.store = v;
                case "url" -> a.url = v;
                case "link" -> a.link = text(e, "posix-symlink");
                case "meta" -> {
                    StringBuilder b = new StringBuilder("true".equals(text(c.args(), "replace-all-meta")) ? "" : a.meta);
                    children(e, null).forEach(d -> b.append(xml(d)));
                    a.meta = b.toString();
                }
                default -> { }
            }
        }
        if (!c.inputs().isEmpty()) {
            a.content = c.inputs().get(0).data();
            a.ctype = a.ctype != null ? a.ctype : c.inputs().get(0).type();
        }
    }

    static String csum(byte[] content) {
        CRC32 crc = new CRC32();
        crc.update(content);
        return Long.toHexString(crc.getValue());
    }

    /** The task of the id argument, with the work of the arguments added. */
    static Task task(Call c) throws Fault {
        Task t = tasks.get(Long.parseLong(text(c.args(), "id")));
        if (t == null) {
            throw new Fault("error", "task-not-found", "No task " + text(c.args(), "id"));
        }
        t.done += Long.parseLong(Objects.requireNonNullElse(text(c.args(), "nb"), "0"));
        for (Element u : children(c.args(), "units-of-work")) {
            long nb = Long.parseLong(u.getAttribute("nb"));
            if (u.getTextContent().trim().equals("bytes")) {
                t.bytes += nb;
            } else {
                t.skipped += nb;
            }
        }
        return t;
    }

    static {
        String idArg = el("id", "string", 1, "1", "The asset id, or path=PATH.");
        add("asset.set", false, "Changes an asset: the arguments of asset.create (but name and place), and the content of the input.",
                idArg + el("replace-all-meta", "boolean", 0, "1", "Replace the metadata instead of adding to it."), c -> {
                    synchronized (assets) {
                        Asset a = asset(text(c.args(), "id"));
                        String before = a.state();
                        update(a, c);
                        boolean changed = !before.equals(a.state());
                        if (changed) {
                            a.version++;
                        }
                        return "<version id=\"" + a.id + "\" changed-or-created=\"" + changed + "\">" + a.version + "</version>";
                    }
                });
        add("asset.content.state", false, "Whether an asset exists, and the checksum (hex) and length of its content.", idArg, c -> {
            synchronized (assets) {
                Asset a = find(text(c.args(), "id"));
                return "<exists>" + (a != null) + "</exists>" + (a == null ? "" : a.link != null ? "<link>" + esc(a.link) + "</link>"
                        : a.content == null ? "" : "<csum length=\"" + a.content.length + "\">" + csum(a.content) + "</csum>");
            }
        });
        add("asset.check.sum.get", false, "The CRC-32 checksum (hex) of an asset's content.", idArg, c -> {
            synchronized (assets) {
                Asset a = asset(text(c.args(), "id"));
                return a.content == null ? "" : "<csum>" + csum(a.content) + "</csum>";
            }
        });
        add("asset.collection.store.name", false, "The name of the store that holds the content of a collection's assets.", idArg,
                c -> {
                    synchronized (assets) {
                        return "<store>" + esc(asset(text(c.args(), "id")).store) + "</store>";
                    }
                });
        add("server.task.named.begin", false, "Begins a named task and returns its id.",
                el("name", "string", 1, "1", "The task's name.") + el("nb", "long", 0, "1", "The number of units of work.")
                        + el("units-of-work", "string", 0, "infinity", "Other units (bytes, skipped) and their number (attribute nb).")
                        + el("remove-after", "long", 0, "1", "Hours to keep the task once ended."), c -> {
                    Task t = new Task();
                    t.name = text(c.args(), "name");
                    t.total = Long.parseLong(Objects.requireNonNullElse(text(c.args(), "nb"), "-1"));
                    synchronized (tasks) {
                        tasks.put(t.id, t);
                    }
                    return "<task>" + t.id + "</task>";
                });
        String progress = el("id", "long", 1, "1", "The task id.") + el("nb", "long", 0, "1", "Units of work completed.")
                + el("units-of-work", "string", 0, "infinity", "Other units (bytes, skipped) and their number (attribute nb).");
        add("server.task.named.complete", false, "Adds completed units of work to a named task.", progress, c -> {
            synchronized (tasks) {
                task(c);
            }
            return "";
        });
        add("server.task.named.end", false, "Adds the last units of work to a named task and ends it.", progress, c -> {
            synchronized (tasks) {
                task(c).state = "completed";
            }
            return "";
        });
        add("server.task.named.describe", false, "Describes the named tasks (all, without a name).",
                el("name", "string", 0, "1", "The task's name."), c -> {
                    StringBuilder b = new StringBuilder();
                    synchronized (tasks) {
                        for (Task t : tasks.values()) {
                            if (text(c.args(), "name") == null || t.name.equals(text(c.args(), "name"))) {
                                b.append("<task id=\"").append(t.id).append("\" name=\"").append(esc(t.name)).append("\"><state>").append(t.state)
                                        .append("</state><total>").append(t.total).append("</total><completed>").append(t.done)
                                        .append("</completed><skipped>").append(t.skipped).append("</skipped><bytes>").append(t.bytes)
                                        .append("</bytes></task>");
                            }
                        }
                    }
                    return b.toString();
                });
        add("server.io.write", false, "Keeps the content of the input for a later service.execute; returns its ticket.",
                el("type", "string", 0, "1", "The content's MIME type.") + el("complete", "boolean", 0, "1", "Whether this is all of it."),
                c -> {
                    if (c.inputs().isEmpty()) {
                        throw new Fault("error", "missing-input", "The content must be given as input");
                    }
                    long ticket = lastTicket.incrementAndGet();
                    written.put(ticket, c.inputs().get(0));
                    return "<ticket>" + ticket + "</ticket>";
                });
    }

    static void add(String name, boolean open, String description, String definition, Handler handler) {
        services.put(name, new Service(name, open, description, definition, handler));
    }

    /** The inputs and outputs a service takes and gives: in-min in-max out-min out-max (none if not named). */
    static final Map<String, String> dataCounts = Map.of("server.ping", "0 1 0 1", "service.execute", "0 1 0 1",
            "server.certificate.trust.import", "1 1 0 0", "server.io.write", "1 1 0 0", "asset.create", "0 1 0 0",
            "asset.set", "0 1 0 0", "asset.get", "0 0 0 1");

    /** The definition of a service, in the form system.service.describe answers. */
    static String describe(Service s) {
        String[] d = dataCounts.getOrDefault(s.name(), "0 0 0 0").split(" ");
        return "<service name=\"" + esc(s.name()) + "\"><description>" + esc(s.description()) + "</description><access>"
                + (s.open() ? "none" : "ACCESS") + "</access><execute>local</execute><can-abort>false</can-abort>"
                + "<data><in-min>" + d[0] + "</in-min><in-max>" + d[1] + "</in-max><out-min>" + d[2] + "</out-min><out-max>" + d[3]
                + "</out-max></data>"
                + (s.definition().isEmpty() ? "" : "<definition>" + s.definition() + "</definition>") + "</service>";
    }

    /** An argument element of a service definition, as the terminal's help prints it. */
    static String el(String name, String type, int min, String max, String description) {
        return "<element name=\"" + name + "\" type=\"" + type + "\" min-occurs=\"" + min + "\" max-occurs=\"" + max
                + "\"><description>" + esc(description) + "</description></element>";
    }

    static String at(String name, String type, String minOccurs, String description) {
        return "<attribute name=\"" + name + "\" type=\"" + type + "\" min-occurs=\"" + minOccurs + "\"><description>"
                + esc(description) + "</description></attribute>";
    }

    // ---------------------------------------------------------------- XML

    static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    /** The first child element with that name (any name if null), or null. */
    static Element child(Element parent, String name) {
        List<Element> c = children(parent, name);
        return c.isEmpty() ? null : c.get(0);
    }

    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && (name == null || e.getTagName().equals(name))) {
                list.add(e);
            }
        }
        return list;
    }

    /** The trimmed text of the first child element with that name, or null. */
    static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }

    /** Writes an element back as XML text. */
    static String xml(Node n) {
        if (!(n instanceof Element e)) {
            return n instanceof Text ? esc(n.getNodeValue()) : "";
        }
        StringBuilder b = new StringBuilder("<").append(e.getTagName());
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++) {
            b.append(' ').append(a.item(i).getNodeName()).append("=\"").append(esc(a.item(i).getNodeValue())).append('"');
        }
        b.append('>');
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            b.append(xml(c));
        }
        return b.append("</").append(e.getTagName()).append('>').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The port setting: 0 (off) when left out, -1 for "free". */
    static int port(Map<String, String> opt, String name) {
        String v = opt.getOrDefault(name, "0");
        return v.equals("free") ? -1 : Integer.parseInt(v);
    }

    // ---------------------------------------------------------------- transports

    /** Opens a listener (port -1: any free port) and serves each connection on its own thread. */
    static void listen(String name, int port, InetAddress host, SSLServerSocketFactory tls, boolean http)
            throws IOException {
        if (port == 0) {
            return;
        }
        int p = Math.max(port, 0);
        ServerSocket ss = tls == null ? new ServerSocket(p, 50, host) : tls.createServerSocket(p, 50, host);
        if (ss instanceof SSLServerSocket t) {
            t.setWantClientAuth(true);
        }
        System.out.println(name + " " + host.getHostAddress() + " " + ss.getLocalPort());
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    s.setTcpNoDelay(true);
                    Thread c = new Thread(() -> serve(s, http), name + "-connection");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    System.err.println(name + ": " + e);
                }
            }
        }, name);
        t.start();
    }

    /** Serves one connection: one reply a request, until the client closes it. */
    static void serve(Socket s, boolean http) {
        connection.set(s);
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (boolean more = true; more; out.flush()) {
                more = http ? serveHttp(in, out) : serveTcp(in, out);
            }
        } catch (EOFException | SocketException | SSLException e) {
            // the client went away
        } catch (Exception e) {
            System.err.println("connection: " + e);
        }
    }

    static boolean serveTcp(InputStream in, OutputStream out) throws IOException {
        List<Part> request = readRecords(new DataInputStream(in));
        if (request == null) {
            return false;
        }
        writeRecords(new DataOutputStream(out), handle(request));
        return true;
    }

    /** Reads one message in the tcpip framing (top of this file); null at end of stream before it. */
    static List<Part> readRecords(DataInputStream d) throws IOException {
        List<Part> parts = new ArrayList<>();
        int following;
        do {
            int version = d.read();
            if (version == -1 && parts.isEmpty()) {
                return null;
            }
            if (version != 1) {
                throw new IOException("Unsupported network protocol version (" + version + ")");
            }
            int flags = d.readUnsignedByte();
            long size = d.readLong();
            following = d.readInt();
            byte[] type = new byte[d.readUnsignedShort()];
            d.readFully(type);
            byte[] body;
            if (size == -1) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (int n; (n = d.readInt()) != -1; ) {
                    b.write(d.readNBytes(n));
                }
                body = b.toByteArray();
            } else {
                body = new byte[(int) size];
                d.readFully(body);
            }
            if ((flags & 1) != 0) {
                body = new InflaterInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            parts.add(new Part(type.length == 0 ? "content/unknown" : new String(type, StandardCharsets.UTF_8), body));
        } while (following > 0);
        return parts;
    }

    static void writeRecords(DataOutputStream d, List<Part> parts) throws IOException {
        for (int i = 0; i < parts.size(); i++) {
            byte[] type = parts.get(i).type().getBytes(StandardCharsets.UTF_8);
            d.writeByte(1);
            d.writeByte(0);
            d.writeLong(parts.get(i).data().length);
            d.writeInt(parts.size() - 1 - i);
            d.writeShort(type.length);
            d.write(type);
            d.write(parts.get(i).data());
        }
        d.flush();
    }

    /** Answers one HTTP request (top of this file); other paths than SERVICE_PATH get 404. */
    static boolean serveHttp(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return false;
        }
        String[] request = line.split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
            int c = h.indexOf(':');
            if (c > 0) {
                headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
            }
        }
        byte[] body;
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split("[ ;]")[0].trim(), 16)) > 0; readLine(in)) {
                b.write(in.readNBytes(n));
            }
            for (String t; (t = readLine(in)) != null && !t.isEmpty(); ) {
                // trailer lines
            }
            body = b.toByteArray();
        } else {
            body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        }
        String status = "200 OK";
        String type = "application/dime";
        byte[] reply;
        // a request through a proxy names the absolute URI
        if (request.length < 3 || !request[0].equals("POST") || !URI.create(request[1]).getPath().equals(SERVICE_PATH)) {
            status = "404 Not Found";
            type = "text/plain";
            reply = ("No service at " + line + "\n").getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                reply = writeDime(handle(readDime(new DataInputStream(new ByteArrayInputStream(body)))));
            } catch (IOException e) {
                status = "400 Bad Request";
                type = "text/plain";
                reply = ("The body is not a DIME message: " + e + "\n").getBytes(StandardCharsets.UTF_8);
            }
        }
        boolean close = "close".equalsIgnoreCase(headers.get("connection")) || line.endsWith("HTTP/1.0");
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + reply.length
                + (close ? "\r\nConnection: close" : "") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply);
        return !close;
    }

    /** A line ended by CRLF or LF; null at end of stream. */
    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c == -1) {
                return b.length() == 0 ? null : b.toString();
            }
            if (c != '\r') {
                b.append((char) c);
            }
        }
        return b.toString();
    }

    /** Reads one DIME message (top of this file), joining chunked records. */
    static List<Part> readDime(DataInputStream d) throws IOException {
        List<Part> parts = new ArrayList<>();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String type = null;
        while (true) {
            int flags = d.readUnsignedByte();
            if (flags >> 3 != 1) {
                throw new IOException("DIME version 1 supported, found " + (flags >> 3));
            }
            d.readUnsignedByte();
            int options = d.readUnsignedShort();
            int id = d.readUnsignedShort();
            int typeLength = d.readUnsignedShort();
            long length = d.readInt() & 0xffffffffL;
            d.skipNBytes(options + pad(options) + id + pad(id));
            byte[] t = d.readNBytes(typeLength);
            d.skipNBytes(pad(typeLength));
            if (type == null) {
                type = typeLength == 0 ? "content/unknown" : new String(t, StandardCharsets.UTF_8);
            }
            data.write(d.readNBytes((int) length));
            d.skipNBytes(pad(length));
            if ((flags & 1) == 0) {
                parts.add(new Part(type, data.toByteArray()));
                data.reset();
                type = null;
                if ((flags & 2) != 0) {
                    return parts;
                }
            }
        }
    }

    static byte[] writeDime(List<Part> parts) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (int i = 0; i < parts.size(); i++) {
            byte[] type = parts.get(i).type().getBytes(StandardCharsets.UTF_8);
            byte[] data = parts.get(i).data();
            d.writeByte(0x08 | (i == 0 ? 0x04 : 0) | (i == parts.size() - 1 ? 0x02 : 0));
            d.writeByte(1 << 4);
            d.writeShort(0);
            d.writeShort(0);
            d.writeShort(type.length);
            d.writeInt(data.length);
            d.write(type);
            d.write(new byte[pad(type.length)]);
            d.write(data);
            d.write(new byte[pad(data.length)]);
        }
        return b.toByteArray();
    }

    static int pad(long n) {
        return (int) ((4 - n % 4) % 4);
    }

    /** stubs/standin-keystore.p12 beside this source file (or under the working directory). */
    static Path defaultKeyStore() throws URISyntaxException {
        Path source = Path.of(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return (source.toString().endsWith(".java") ? source.getParent() : Path.of("stubs")).resolve("standin-keystore.p12");
    }

    /** A TLS server socket factory over a self-signed key that keytool makes at first start. */
    static SSLServerSocketFactory tlsFactory(Path store) throws Exception {
        if (!Files.exists(store)) {
            Path dir = store.toAbsolutePath().getParent();
            Files.createDirectories(dir);
            // made under another name and then renamed, so that stand-ins started together don't clash
            Path made = dir.resolve(ProcessHandle.current().pid() + "-" + store.getFileName());
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost, O=Stand-in server",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", made.toString(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool could not make " + made);
            }
            Files.move(made, store, StandardCopyOption.ATOMIC_MOVE);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        tlsStore = ks;
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        // a client certificate is taken as it is here: certificate logon checks it (trustedClient)
        X509TrustManager anyClient = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        ctx.init(kmf.getKeyManagers(), new TrustManager[] {anyClient}, null);
        return ctx.getServerSocketFactory();
    }
}
