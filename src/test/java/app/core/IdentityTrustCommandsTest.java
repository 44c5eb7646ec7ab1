package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.client.KeyStoreConfigurationFactory;
import arc.mf.client.RemoteServer;
import arc.mf.client.SecurityRepositories;
import arc.mf.client.ServerClient;
import arc.mf.client.TransportType;
import arc.network.secure.ExCertificateProblem;
import arc.network.secure.ExIdentityNotFound;
import arc.network.secure.ExTrustAlreadyExists;
import arc.network.secure.KeyStoreManagerFactory;
import arc.shell.Shell;
import arc.xml.XmlMvDoc;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The identity and trust commands on the local key store (under a temporary config directory),
 * and trust-server / identity-trust-in-server against the stand-in server on TLS.
 */
class IdentityTrustCommandsTest {

    @TempDir
    static Path dir;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    int port;

    @BeforeAll
    static void configure() throws Exception {
        // the key store is read once a process: a config directory set by an earlier test stays
        if (System.getProperty("arcitecta.config") == null) {
            System.setProperty("arcitecta.config", dir.resolve("config").toString());
        }
        for (String name : new String[] {"identity", "trusted"}) {
            Path p12 = dir.resolve(name + ".p12");
            run(tool("keytool"), "-genkeypair", "-alias", name, "-keyalg", "RSA", "-dname", "CN=test-" + name, "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", p12.toString(), "-storepass", "secret");
            run(tool("keytool"), "-exportcert", "-rfc", "-alias", name, "-keystore", p12.toString(), "-storepass", "secret",
                    "-file", dir.resolve(name + ".pem").toString());
            run(tool("keytool"), "-exportcert", "-alias", name, "-keystore", p12.toString(), "-storepass", "secret",
                    "-file", dir.resolve(name + ".cer").toString());
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(p12.toFile())) {
                ks.load(in, "secret".toCharArray());
            }
            Files.write(dir.resolve(name + ".der"), ks.getKey(name, "secret".toCharArray()).getEncoded());
        }
    }

    static String tool(String name) {
        return Path.of(System.getProperty("java.home"), "bin", name).toString();
    }

    static void run(String... command) throws Exception {
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }

    /** A shell with the terminal's commands, over the connection (null: none). */
    Shell shell(ServerSession2 connection) {
        Shell shell = new Shell(new PrintStream(this.out, true));
        shell.addCommands(CommandShell.ofConnection(connection).withDefaults().commands.getCommands());
        return shell;
    }

    /** Runs a command line and returns what it printed. */
    String eval(Shell shell, String line) throws Throwable {
        this.out.reset();
        shell.eval(line);
        return this.out.toString();
    }

    static String id(String printed) {
        Matcher m = Pattern.compile(":identity -id \"(\\w+)\"").matcher(printed);
        assertTrue(m.find(), printed);
        return m.group(1);
    }

    @Test
    void identityImportListDescribeRemove() throws Throwable {
        Shell shell = shell(null);
        // the certificate as binary DER, then as a replacement in base 64 (PEM)
        String id = id(eval(shell, "identity-import " + dir.resolve("identity.der") + " " + dir.resolve("identity.cer")));
        assertEquals(id, id(eval(shell, "identity-import -replacement true " + dir.resolve("identity.der") + " " + dir.resolve("identity.pem"))));
        assertTrue(eval(shell, "identity-list").contains(":identity -id \"" + id + "\""));
        String described = eval(shell, "identity-describe " + id);
        assertTrue(described.contains(":name \"test-identity\"") && described.contains(":attribute -name \"CN\" \"test-identity\""), described);
        eval(shell, "identity-remove " + id);
        assertFalse(eval(shell, "identity-list").contains(":identity -id \"" + id + "\""));
        assertThrows(ExIdentityNotFound.class, () -> shell.eval("identity-describe " + id));
    }

    @Test
    void trustImportListDescribeRemove() throws Throwable {
        Shell shell = shell(null);
        // binary DER and base 64 (PEM) give the same certificate; a file with none is refused
        String id = id(eval(shell, "trust-import " + dir.resolve("trusted.cer")));
        assertThrows(ExTrustAlreadyExists.class, () -> shell.eval("trust-import " + dir.resolve("trusted.pem")));
        assertThrows(ExCertificateProblem.class, () -> shell.eval("trust-import " + Files.writeString(dir.resolve("none.txt"), "no certificate")));
        assertTrue(eval(shell, "trust-list").contains(":identity -id \"" + id + "\""));
        assertTrue(eval(shell, "trust-describe " + id).contains(":attribute -name \"CN\" \"test-trusted\""));
        eval(shell, "trust-remove " + id);
        assertFalse(eval(shell, "trust-list").contains(":identity -id \"" + id + "\""));
    }

    /** Starts the stand-in server with the one transport (its port goes to port). */
    Process server(String transport) throws Exception {
        Process server = new ProcessBuilder(tool("java"), "stubs/StandInServer.java", "--domain", "d", "--user", "u", "--password", "p",
                transport, "free").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream()));
        this.port = Integer.parseInt(lines.readLine().split(" ")[2]);
        assertEquals("ready", lines.readLine());
        return server;
    }

    @Test
    void trustServerOverTls() throws Throwable {
        Process server = server("--tcpips-port");
        try {
            ServerSession2 session = new RemoteServer("127.0.0.1", this.port, false, true).connectSession();
            session.logon("d", "u", "p");
            Shell shell = shell(session);
            String identity = id(eval(shell, "identity-import " + dir.resolve("identity.der") + " " + dir.resolve("identity.pem")));
            String printed = eval(shell, "trust-server");
            assertTrue(printed.contains(":name \"localhost\"") && printed.contains(":attribute -name \"O\" \"Stand-in server\""), printed);
            assertThrows(ExTrustAlreadyExists.class, () -> shell.eval("trust-server"));
            // identities and trusted certificates share the one file: read afresh, it holds both
            KeyStoreProvider file = KeyStoreManagerFactory.create(new KeyStoreConfigurationFactory(new XmlMvDoc()).createKeyStoreConfig());
            assertEquals("test-identity", new TrustRepository(file).getIdentity(identity).getName());
            assertTrue(eval(shell, "identity-trust-in-server " + identity).contains(":subject \"CN=test-identity\""));
            eval(shell, "identity-remove " + identity);
            eval(shell, "trust-remove " + id(printed));
        } finally {
            server.destroy();
        }
    }

    @Test
    void certificateLogonTakesOnlyAnIdentityTheServerTrusts() throws Throwable {
        Process server = server("--https-port");
        try {
            ServerSession2 session = new RemoteServer(https().build()).connectSession();
            session.logon("d", "u", "p");
            Shell shell = shell(session);
            String trusted = id(eval(shell, "identity-import " + dir.resolve("identity.der") + " " + dir.resolve("identity.pem")));
            String other = id(eval(shell, "identity-import " + dir.resolve("trusted.der") + " " + dir.resolve("trusted.pem")));
            try {
                eval(shell, "identity-trust-in-server " + trusted);
                assertEquals("d:CN=test-identity", certificateLogon(trusted).callService("actor.self.describe").selectValue("actor/@name"));
                assertThrows(ServerClient.ExLoginIdentityFailure.class, () -> certificateLogon(other));
            } finally {
                eval(shell, "identity-remove " + trusted);
                eval(shell, "identity-remove " + other);
            }
        } finally {
            server.destroy();
        }
    }

    ConnectionOptions https() {
        return new ConnectionOptions().setHostname("127.0.0.1").setPort(this.port).setTransport(TransportType.HTTPS);
    }

    /** Logs on as the login dialog does with "use certificates" and that identity selected. */
    ServerSession2 certificateLogon(String alias) throws Exception {
        TrustCertificate id = SecurityRepositories.getKeyRepository().getIdentity(alias);
        KeyStoreIdentity identity = new KeyStoreIdentity(alias, alias, new KeyStore.PrivateKeyEntry((PrivateKey) id.getKey(), id.getCertificateChain()));
        ServerSession2 session = new RemoteServer(https().setCertificate(identity).build()).connectSession();
        session.connect(null, new Credentials(null, "d", alias, identity.getPrivateKey()), null);
        return session;
    }
}
