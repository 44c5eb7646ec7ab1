package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.client.RemoteServer;
import arc.shell.Shell;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The server-side shell commands against the stand-in server, where /d holds x.txt ("hello"),
 * sub/y.xml and the collection c.
 */
class AssetCommandsTest {

    static Process server;
    static ServerSession2 session;
    static String x, y, c;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final Shell shell = new Shell(new PrintStream(out, true));

    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() throws Exception {
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/StandInServer.java",
                "--domain", "d", "--user", "u", "--password", "p", "--tcp-port", "free").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream()));
        int port = Integer.parseInt(lines.readLine().split(" ")[2]);
        assertEquals("ready", lines.readLine());
        session = new RemoteServer("127.0.0.1", port, false, false).connectSession();
        session.logon("d", "u", "p");
        x = create("/d", "x.txt", "hello");
        y = create("/d/sub", "y.xml", "<r><v>1</v></r>");
        c = session.callService("asset.create", "<namespace>/d</namespace><name>c</name><collection>true</collection>").selectValue("id");
    }

    static String create(String namespace, String name, String text) throws Exception {
        return session.callService("asset.create", "<namespace create=\"true\">" + namespace + "</namespace><name>" + name + "</name>",
                new TextContentSource("text/plain", text)).selectValue("id");
    }

    @AfterAll
    static void stopServer() {
        server.destroy();
    }

    /** The commands under test, registered as the command line client registers them. */
    @BeforeEach
    void addCommands() {
        shell.addCommands(CommandShell.ofConnection(session).withDefaults().commands.getCommands());
    }

    /** Runs a command line and returns what it printed. */
    String eval(String line) throws Throwable {
        out.reset();
        shell.eval(line);
        return out.toString();
    }

    @Test
    void downloadsANamespaceAndWhatAProfileSelects() throws Throwable {
        assertTrue(eval("download -namespace /d " + dir.resolve("all")).contains("downloaded\t2 asset(s)"));
        assertEquals("hello", Files.readString(dir.resolve("all/d/x.txt")));
        assertEquals("<r><v>1</v></r>", Files.readString(dir.resolve("all/d/sub/y.xml")));

        Path ecp = Files.writeString(dir.resolve("p.ecp"), "profile p { construct flat { match { asset name pattern \".*\\\\.xml\" }"
                + " folder layout \"none\" } }");
        Files.createDirectory(dir.resolve("xml"));
        String printed = eval("download -lp " + ecp + " -namespace /d " + dir.resolve("xml"));
        assertTrue(printed.contains("downloaded\t1 asset(s)") && printed.contains("ignored\t\t2 asset(s)"), printed);
        assertTrue(Files.exists(dir.resolve("xml/y.xml")) && !Files.exists(dir.resolve("xml/x.txt")));

        // download metadata with no profile named: the client writes the metadata itself
        Path meta = Files.writeString(dir.resolve("m.ecp"), "profile m { construct all { match { asset is asset } download metadata } }");
        eval("download -lp " + meta + " -namespace /d/sub " + dir.resolve("meta"));
        assertTrue(Files.readString(dir.resolve("meta/d/sub/y.xml.meta.xml")).contains("<name>y.xml</name>"));
    }

    @Test
    void catPrintsAndAopenSavesTheContent() throws Throwable {
        assertEquals("hello\n", eval("cat " + x));
        assertEquals("hello", shell.eval("cat " + x));
        assertEquals("hello", Files.readString(Path.of(shell.eval("aopen " + x))));
    }

    @Test
    void xcatReturnsTheContentAsXml() throws Throwable {
        assertEquals("1", shell.eval("xvalue v [xcat " + y + "]"));
    }

    @Test
    void lsListsNamespacesThenAssets() throws Throwable {
        assertEquals("sub/\n" + x + "\tx.txt\n" + c + "\tc\n", eval("ls /d"));
    }

    @Test
    void cdCcdAndMknsChangeTheCurrentPlace() throws Throwable {
        assertEquals("/m\n", eval("mkns /m; cd /d/sub; cd ../../m; pwd"));
        assertThrows(Exception.class, () -> shell.eval("cd /none"));
        assertEquals("/d/c\n", eval("cd /d; ccd c; pwd"));
        assertThrows(Exception.class, () -> shell.eval("ccd none"));
    }

    @Test
    void whoamiNamesTheUser() throws Throwable {
        assertEquals("d:u", shell.eval("whoami"));
    }

    @Test
    void pingSendsAndReceives() throws Throwable {
        assertTrue(eval("ping -size 1000").matches("(?s)<ping>.*<size bytes=\"1000\"/><call-time .*"));
        assertTrue(eval("ping -direction receive -size 500 -repeat 2").contains("<avg-call-time"));
    }
}
