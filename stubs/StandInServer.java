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
 * The TLS transports use a self-signed certificate that keytool makes at first start in the key
 * store file (default: standin-keystore.p12 beside this file, git-ignored).
 *
 * REQUEST FORMAT (from /work/tools/WIRE.md, the format the client's ServerSession2 and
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
 * session-invalid and authentication-failure.
 *
 * Logon: system.logon with <domain>D</domain><user>U</user><password>P</password>, or with
 * <token>T</token>[<app>A</app>]; result <session>SID</session>. Logoff: system.logoff with the
 * session; the server forgets SID. The services and their results are in SERVICES below.
 */

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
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
                        + el("app", "string", 0, "1", "The application the token is for."),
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
                    String password = passwords.get(domain + ":" + user);
                    if (password == null || !password.equals(text(c.args(), "password"))) {
                        throw new Fault("authentication-failure", "authentication-failure",
                                "Authentication failed for user '" + user + "' in domain '" + domain + "'");
                    }
                    return newSession(domain + ":" + user);
                });
        add("system.logoff", false, "Logs off: the session ends.", "", c -> {
            sessions.remove(c.session());
            return "";
        });
        add("server.ping", false, "Answers with the server's time, and returns each echo argument as it was sent.",
                el("echo", "document", 0, "infinity", "Any element, with any attributes, to return unchanged."),
                c -> {
                    long now = System.currentTimeMillis();
                    StringBuilder b = new StringBuilder("<time millis=\"" + now + "\">" + Instant.ofEpochMilli(now) + "</time>");
                    for (Element e : children(c.args(), "echo")) {
                        b.append(xml(e));
                    }
                    return b.toString();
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
                    List<String> named = new ArrayList<>();
                    for (Element e : children(c.args(), "service")) {
                        named.add(e.getTextContent().trim());
                        if (!services.containsKey(e.getTextContent().trim())) {
                            throw new Fault("error", "unknown-service", "Service '" + e.getTextContent().trim() + "' does not exist");
                        }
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
                    String result = run(name, new Call(args, c.session(), c.actor(), c.inputs(), c.outputs()));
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

    static void add(String name, boolean open, String description, String definition, Handler handler) {
        services.put(name, new Service(name, open, description, definition, handler));
    }

    /** The definition of a service, in the form system.service.describe answers. */
    static String describe(Service s) {
        return "<service name=\"" + esc(s.name()) + "\"><description>" + esc(s.description()) + "</description><access>"
                + (s.open() ? "none" : "ACCESS") + "</access><execute>local</execute><can-abort>false</can-abort>"
                + "<data><in-min>0</in-min><in-max>0</in-max><out-min>0</out-min><out-max>0</out-max></data>"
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
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx.getServerSocketFactory();
    }
}
