/*
 * Holds the connection settings for one server: host, port, transport, credentials or token, an
 * optional proxy, a session-id cache path and a log path. Instances are built only by the static
 * loaders. loadDefault and load read the key=value file named by the mf.cfg system property when
 * that property is set, and otherwise read individual mf.* system properties. Both routes end in
 * the private constructor, which expands a leading tilde in the two paths and calls
 * createConnection to derive the Credentials. readSidFile and writeSidFile then use the expanded
 * sidFilePath to cache a session id between runs, and loading or writing failures surface as the
 * original exception through rethrow.
 */
package arc.mf.client;

import app.core.FileUtils;
import app.core.Credentials;
import app.core.TimeUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The connection details for a server.
 */
public final class Configuration {

    private static boolean verbose = true;
    /**
     * Name of the system property whose value, when set, is the path of the file that loadFromFile
     * parses.
     */
    private static String configFileProperty = "mf.cfg";

    private Map properties;

    /**
     * Only the static loaders call this, after they have done their own validation, so the
     * constructor only stores values, expands "~" in the sid and log paths and derives connection.
     */
    private Configuration(String host, Transport transport, int port,
            String domain, String user, String password, String tokenApp,
            String token, String proxyHost, int proxyPort,
            String proxyUser, String proxyPassword, String sidFile,
            String logFile, Map properties) {
        this.properties = null;
        this.domain = domain;
        this.user = user;
        this.password = password;
        this.tokenApp = tokenApp;
        this.token = token;
        this.host = host;
        this.port = port;
        this.transport = transport;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
        this.sidFilePath = expandHomePath(sidFile);
        this.logFilePath = expandHomePath(logFile);
        this.properties = properties;
        // Must run after domain, user and password are assigned, because it reads those fields to
        // decide whether to build connection.
        this.createConnection();
    }

    /**
     * Refresh the connection credentials.
     */
    public void createConnection() {
        // All three values must be non-null, so a token-only configuration, or one without a
        // password, leaves connection null. Calling this again after changing the public
        // credential fields rebuilds or clears connection.
        if (domain != null && user != null && password != null) {
            connection = new Credentials(null, domain, user, password);
        } else {
            connection = null;
        }
    }

    /**
     * Only a leading "~" is replaced, by the user.home property, and null passes through
     * unchanged. For example, "~/mf/sid" with a home of "/home/a" gives "/home/a/mf/sid".
     */
    private static String expandHomePath(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("~")) {
            final String usr_home = System.getProperty("user.home");
            final String rel_path = path.substring(1);
            // No separator is added, so "~x" becomes the home path followed directly by "x".
            return usr_home + rel_path;
        } else {
            return path;
        }
    }

    /*
     * reads the session id cache file, if it is defined, and has not expired.
     */
    public final String readSidFile() {
        if (sidFilePath == null) {
            return null;
        }
        File sidFile = new File(sidFilePath);
        if (sidFile.exists()) {

            long now = TimeUtil.policyTime();
            long modTime = FileUtils.getLastModified(sidFile);

            // A cache file modified more than 1000*60*20 = 1,200,000 units before the current
            // policy time counts as stale and is ignored, but it is not deleted.
            if (now - modTime > 1000 * 60 * 20) {
                return null;
            }
            try {
                DataInputStream in = new DataInputStream(
                        new FileInputStream(sidFile));
                try {
                    // Reads the single DataOutput UTF string that writeSidFile stores, so the two
                    // methods must keep the same format.
                    return in.readUTF();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }

            } catch (Throwable t) {
                // Any failure, including an unreadable or truncated file, is reported as no cached
                // session rather than as an exception.
                return null;
            }
        }
        return null;
    }

    /**
     * Replaces the cache file's contents with the session id in DataOutputStream UTF form, and
     * does nothing when no sid.file.path was configured. Unlike readSidFile, failures such as a
     * missing parent directory reach the caller through rethrow.
     */
    public final void writeSidFile(String sessionId) {
        try {
            if (sidFilePath == null) {
                return;
            }
            File sidFile = new File(sidFilePath);
            DataOutputStream out;
            out = new DataOutputStream(new FileOutputStream(sidFile));
            try {
                out.writeUTF(sessionId);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static Configuration loadDefault() {
        // Passes requirePassword as false, so a file without a password line still loads.
        return loadFromProperty(null, false);
    }

    public static Configuration load(boolean requirePassword) {
        return loadFromProperty(null, requirePassword);
    }

    /**
     * Attempt to load the configuration file named by the system property
     * 'mf.cfg'. If that property is not set, the configuration is read from
     * the system properties instead.
     * 
     * @param property
     *            not used
     * @param requirePassword
     *            true if a password is required to complete connection
     */
    private static Configuration loadFromProperty(String property,
            boolean requirePassword) {
        // The loaders pass null for the unused property argument, so the file location always
        // comes from mf.cfg.
        String configPath = System.getProperty(configFileProperty);
        if (configPath == null) {
            // This route never looks at requirePassword, so mf.password may be absent.
            return loadFromSystemProperties();
        }
        return loadFromFile(new File(configPath), requirePassword);
    }

    /**
     * Load connection details from the configuration file
     * 
     * @param configFile
     *            the configuration file
     * @param requirePassword
     *            true if a password is required to complete connection
     */
    private static Configuration loadFromFile(File configFile,
            boolean requirePassword) {
        // A checked exception thrown anywhere below, including one from validation, propagates
        // unwrapped through rethrow.
        try {
            if (!configFile.exists()) {
                throw new Exception("Configuration error: file not found: "
                        + configFile.getAbsolutePath());
            } else {
                String host = null;
                int port = -1;
                Transport transport = null;
                String domain = null;
                String user = null;
                String password = null;
                String proxyHost = null;
                int proxyPort = -1;
                String proxyUser = null;
                String proxyPassword = null;
                String sidFile = null;
                String logFile = null;
                String tokenApp = null;
                String token = null;
                Map properties = null;

                // Counts every physical line, including comments and blank lines, so the numbers
                // in error messages match positions in the file.
                int lineNum = 0;
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(new FileInputStream(configFile)));
                try {
                    String line = br.readLine();
                    while (line != null) {
                        lineNum++;
                        // Only a "#" in the first column marks a comment, so an indented "#" line
                        // is parsed as a key line.
                        if (line.startsWith("#")) {
                            line = br.readLine();
                            continue;
                        }
                        if (line.length() == 0) {
                            line = br.readLine();
                            continue;
                        }

                        // Splits on the first '=', so a value may contain '='. For example,
                        // "password=a=b" gives the key "password" and the value "a=b".
                        int index = line.indexOf('=');
                        if (index == -1) {
                            throw new Exception(
                                    "Configuration error: line "
                                            + lineNum
                                            + ": parse error: expected [host|port|transport|domain|user|password|proxy.host|proxy.port|proxy.user|proxy.password|sid.file.path|console.log.file]=<value>, found: "
                                            + line);
                        }

                        // parse key and value
                        String key = line.substring(0, index).trim();
                        // Only the key is trimmed and the value keeps its surrounding spaces, so
                        // "port= 8443" fails Integer.parseInt and "host= x" stores " x".
                        String value = line.substring(index + 1);

                        // A blank value skips the line before any keyword check, so even an
                        // unknown key passes and the field keeps any earlier value. value is never
                        // null here.
                        if (value == null || value.trim().length() == 0) {
                            line = br.readLine();
                            continue;
                        }

                        // Parse keyword
                        if (key.equals("host")) {
                            // Repeated keys overwrite earlier ones, so the last occurrence in the
                            // file wins.
                            host = value;
                        } else if (key.equals("transport")) {
                            // Matching ignores case, so "HTTPS" and "https" both select
                            // Transport.HTTPS.
                            if (value.equalsIgnoreCase("http"))
                                transport = Transport.HTTP;
                            else if (value.equalsIgnoreCase("https"))
                                transport = Transport.HTTPS;
                            else if (value.equalsIgnoreCase("https-trusted"))
                                transport = Transport.HTTPS_TRUSTED;
                            else if (value.equalsIgnoreCase("https-untrusted"))
                                transport = Transport.HTTPS_UNTRUSTED;
                            else if (value.equalsIgnoreCase("tcpip"))
                                transport = Transport.TCPIP;
                            else
                                throw new Exception(
                                        "Configuration error: line "
                                                + lineNum
                                                + ": invalid transport: expected one of [http,https,https-trusted,tcpip], found: "
                                                + value);
                        } else if (key.equals("port")) {
                            try {
                                // Any parse failure is replaced by a message that includes the
                                // line number.
                                port = Integer.parseInt(value);
                            } catch (Throwable t) {
                                throw new Exception(
                                        "Configuration error: line " + lineNum
                                                + ": invalid port number: "
                                                + value);
                            }
                        } else if (key.equals("domain")) {
                            domain = value;
                        } else if (key.equals("user")) {
                            user = value;
                        } else if (key.equals("password")) {
                            password = value;
                        } else if (key.equals("proxy.host")) {
                            proxyHost = value;
                        } else if (key.equals("proxy.port")) {
                            try {
                                proxyPort = Integer.parseInt(value);
                            } catch (Throwable t) {
                                throw new Exception(
                                        "Configuration error: line " + lineNum
                                                + ": invalid proxy port number: "
                                                + value);
                            }
                        } else if (key.equals("proxy.user")) {
                            proxyUser = value;
                        } else if (key.equals("proxy.password")) {
                            proxyPassword = value;
                        } else if (key.equals("sid.file.path")) {
                            sidFile = value;
                        } else if (key.equals("console.log.file")) {
                            logFile = value;
                        } else if (key.equals("token.app")) {
                            tokenApp = value;
                        } else if (key.equals("token")) {
                            token = value;
                        } else if (key.startsWith("property.")
                                && key.length() > "property.".length()) {

                            // "property.colour=red" stores "colour" mapped to "red". A bare
                            // "property." fails the length check above and falls through to the
                            // unexpected-keyword error.
                            String propId = key.substring("property.".length(),
                                    key.length());
                            if (properties == null) {
                                properties = new HashMap();
                            }
                            // A later line with the same property id replaces the earlier value.
                            if (properties.containsKey(propId)) {
                                properties.remove(propId);
                            }
                            properties.put(propId, value);
                        } else {
                            // Any other key with a non-blank value stops the load.
                            throw new Exception(
                                    "Configuration error: line " + lineNum
                                            + ": unexpected keyword: " + key);
                        }
                        line = br.readLine();
                    }

                } finally {
                    if (br != null) {
                        // Closed in finally, so the reader is released both on a parse error and
                        // before validation.
                        br.close();
                    }
                }
                // Validation runs only after the whole file has been read, and the first missing
                // field is reported in this fixed order.
                if (host == null) {
                    throw new Exception("Configuration error: missing 'host'");
                }
                // -1 is the "not set" marker, so an explicit "port=-1" is also reported as
                // missing.
                if (port == -1) {
                    throw new Exception("Configuration error: missing 'port'");
                }
                if (transport == null) {
                    throw new Exception(
                            "Configuration error: missing 'transport'");
                }
                // A token removes the need for domain, user and password. Without a token, domain
                // and user are required, and password is required only when requirePassword is
                // true.
                if (token == null) {
                    if (domain == null) {
                        throw new Exception(
                                "Configuration error: missing 'domain'");
                    }
                    if (user == null) {
                        throw new Exception(
                                "Configuration error: missing 'user'");
                    }
                    if (requirePassword && password == null) {
                        throw new Exception(
                                "Configuration error: missing 'password'");
                    }
                }
                // A proxy host needs a proxy port, and a proxy user needs a proxy password.
                // proxy.user alone does not require proxy.host.
                if (proxyHost != null && proxyPort == -1) {
                    throw new Exception(
                            "Configuration error: missing 'proxy.port'");
                }
                if (proxyUser != null && proxyPassword == null) {
                    throw new Exception(
                            "Configuration error: missing 'proxy.password'");
                }
                Configuration conf = new Configuration(host, transport, port,
                        domain, user, password, tokenApp, token, proxyHost,
                        proxyPort, proxyUser, proxyPassword, sidFile, logFile,
                        properties);

                return conf;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Load connection details from the console system properties
     */
    private static Configuration loadFromSystemProperties() {
        // mf.host and mf.port are mandatory; the other settings are optional.
        try {
            String host = System.getProperty("mf.host");
            if (host == null) {
                throw new Exception("Cannot find system property 'mf.host'");
            }
            String sport = System.getProperty("mf.port");
            if (sport == null) {
                throw new Exception("Cannot find system property 'mf.port'");
            }
            // A non-numeric mf.port throws NumberFormatException, which is passed on through
            // rethrow.
            int port = Integer.parseInt(sport);
            String stransport = System.getProperty("mf.transport");
            if (stransport == null) {
                // The transport is derived from the port when none is given: 80 gives HTTP, 443
                // gives HTTPS and anything else, such as 8443, gives TCPIP.
                if (port == 80) {
                    stransport = "HTTP";
                } else if (port == 443) {
                    stransport = "HTTPS";
                } else {
                    stransport = "TCPIP";
                }
            }
            Transport transport = null;
            if (stransport.equalsIgnoreCase("TCPIP"))
                transport = Transport.TCPIP;
            else if (stransport.equalsIgnoreCase("HTTP"))
                transport = Transport.HTTP;
            else if (stransport.equalsIgnoreCase("HTTPS"))
                transport = Transport.HTTPS;
            else if (stransport.equalsIgnoreCase("HTTPS-TRUSTED"))
                transport = Transport.HTTPS_TRUSTED;
            else if (stransport.equalsIgnoreCase("HTTPS-UNTRUSTED"))
                transport = Transport.HTTPS_UNTRUSTED;
            else {
                throw new Exception(
                        "Unexpected transport: expected one of [tcpip,http,https,https-trusted,https-untrusted]: found "
                                + stransport);
            }
            String domain = System.getProperty("mf.domain");
            String user = System.getProperty("mf.user");
            String password = System.getProperty("mf.password");
            // This route supplies no token, proxy, sid file, log file or extra properties, so
            // readSidFile returns null and writeSidFile does nothing.
            Configuration conf = new Configuration(host, transport, port,
                    domain, user, password, null, null, null, -1, null, null,
                    null, null, null);

            return conf;

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final String toString() {
        // The password, token and proxy password are always masked, and the extra properties are
        // reported only as a count.
        return "Configuration ["
                + "host="
                + host
                + ", "
                + " port="
                + port
                + ", "
                + " transport="
                + transport
                + ", "
                + " app="
                + null
                + ", domain="
                + domain
                + ", user="
                + user
                + ", "
                + " password=*********, "
                + " tokenApp="
                + tokenApp
                + ", "
                + " token=*********, "
                + " proxyHost="
                + proxyHost
                + ", "
                + " proxyPort="
                + proxyPort
                + ", "
                + " proxyUser="
                + proxyUser
                + ", "
                + " proxyPassword=*********, "
                + " sidFile="
                + this.sidFilePath
                + ", "
                + " logFile="
                + this.logFilePath
                + ""
                + "properties="
                + (this.properties != null ? this.properties.size() : 0)
                + "]";
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased at run time, so the cast is unchecked and the original throwable is thrown
        // as it is. The RuntimeException return type lets callers write "throw rethrow(t)" so the
        // compiler sees the branch end.
        throw (T) thrown;
    }

    /**
     * AUTHENTICATION/AUTHORIZATION DATA.
     */
    public String domain;

    public String user;

    public String password;

    /**
     * Read from the token.app key. Within this class it is only passed through and printed by
     * toString.
     */
    public String tokenApp;

    public String token;

    /**
     * SERVER CONNECTION DATA
     */
    String host;

    /**
     * Always set when a loader succeeds, because the file route rejects the -1 marker and the
     * property route requires mf.port.
     */
    int port;

    Transport transport;

    /**
     * SERVER CONNECTION DETAILS RELATED TO A PROXY SERVER
     */
    String proxyHost;

    /**
     * Stays -1 when no proxy port was given, which loadFromFile allows only when proxy.host is
     * absent.
     */
    int proxyPort;

    String proxyUser;

    String proxyPassword;

    /**
     * CACHE FOR SESSION ID
     */
    private String sidFilePath;

    /**
     * SERVER CONSOLE OUTPUT LOG FILE
     */
    public String logFilePath;

    /**
     * Built by createConnection only when domain, user and password are all present, and null
     * otherwise.
     */
    public Credentials connection;

    /**
     * Chosen from the transport key or the mf.transport property by case-insensitive name, with a
     * hyphen in the text in place of each underscore, as in "https-trusted".
     */
    public enum Transport {
        HTTP, HTTPS, HTTPS_TRUSTED, HTTPS_UNTRUSTED, TCPIP
    }
}
