package arc.mf.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The command line client run as a user runs it (its own JVM, as Execute ends with System.exit)
 * against the stand-in server on loopback.
 */
class ExecuteTest {

    static Process server;
    static final Map<String, Integer> ports = new HashMap<>();

    @TempDir
    static Path dir;

    @BeforeAll
    static void startServer() throws Exception {
        server = new ProcessBuilder(java(), "stubs/StandInServer.java", "--domain", "d", "--user", "u", "--password", "p",
                "--token", "A:T", "--http-port", "free", "--https-port", "free", "--tcp-port", "free", "--tcpips-port", "free")
                .redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        for (String line = r.readLine(); !"ready".equals(line); line = r.readLine()) {
            String[] f = line.split(" ");
            assertEquals(3, f.length, line);
            ports.put(f[0], Integer.parseInt(f[2]));
        }
    }

    @AfterAll
    static void stopServer() {
        server.destroy();
    }

    static String java() {
        return Path.of(System.getProperty("java.home"), "bin", "java").toString();
    }

    /** An mf.cfg for the transport; the password line only if given. */
    static String config(String transport, String password) throws Exception {
        Path cfg = Files.createTempFile(dir, "mf", ".cfg");
        Files.writeString(cfg, "host=127.0.0.1\nport=" + ports.get(transport) + "\ntransport=" + transport
                + "\ndomain=d\nuser=u\n" + (password == null ? "" : "password=" + password + "\n") + "sid.file.path=" + dir.resolve("sid") + "\n");
        return "-Dmf.cfg=" + cfg;
    }

    /** Runs Execute with the -D settings and arguments; returns the exit code, then the output. */
    static String[] run(List<String> props, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(java(), "-cp", System.getProperty("java.class.path")));
        cmd.addAll(props);
        cmd.add(Execute.class.getName());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new String[] {String.valueOf(p.exitValue()), out};
    }

    /** Runs Execute under a pseudo terminal (script), typing the given lines. */
    static String console(List<String> props, String input, String... args) throws Exception {
        StringBuilder line = new StringBuilder(java() + " -cp " + System.getProperty("java.class.path"));
        props.forEach(s -> line.append(' ').append(s));
        line.append(' ').append(Execute.class.getName());
        for (String a : args) {
            line.append(' ').append(a);
        }
        Process p = new ProcessBuilder("script", "-qfec", line.toString(), "/dev/null").redirectErrorStream(true).start();
        for (String l : input.split("\n")) {
            Thread.sleep(1500);
            p.getOutputStream().write((l + "\n").getBytes(StandardCharsets.UTF_8));
            p.getOutputStream().flush();
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return out;
    }

    @Test
    void help() throws Exception {
        String[] r = run(List.of(), "-help");
        assertEquals("0", r[0]);
        assertTrue(r[1].contains("Execute <command> [<command args>]"), r[1]);
    }

    @Test
    void version() throws Exception {
        String[] r = run(List.of(), "version");
        assertEquals("0", r[0], r[1]);
    }

    @Test
    void logonSidFileLogoffAndStaleSession() throws Exception {
        List<String> cfg = List.of(config("tcpip", null));
        String[] r = run(cfg, "logon", "d", "u", "p");
        assertEquals("0", r[0], r[1]);
        assertTrue(Files.readString(dir.resolve("sid")).contains(r[1].trim()), r[1]);
        assertEquals("0", run(cfg, "server.ping")[0]);
        assertEquals("0", run(cfg, "logoff")[0]);
        // the sid file still names the session the server forgot
        assertEquals("3", run(cfg, "server.ping")[0]);
    }

    @Test
    void wrongPasswordExits2() throws Exception {
        String[] r = run(List.of(config("tcpip", null)), "logon", "d", "u", "wrong");
        assertEquals("2", r[0], r[1]);
    }

    @Test
    void serviceCallsWithArgumentsSeparatedBySemicolon() throws Exception {
        String[] r = run(List.of(config("tcpip", "p")), "server.ping", ":echo", "-kind", "k1", "hello world", ";", "server.ping", ":echo", "two");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("k1") && r[1].contains("time") && r[1].indexOf("hello world") < r[1].indexOf("two"), r[1]);
    }

    @Test
    void execNamesThatHelpListsForIt() throws Exception {
        Path s = Files.writeString(dir.resolve("s.tcl"), "puts {script ran}\n");
        String[] r = run(List.of(config("tcpip", "p")), "execute", "server.ping", ":echo", "e1", ";", "service", "server.ping", ":echo", "s1", ";", "script", s.toString());
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("e1") && r[1].contains("s1") && r[1].contains("script ran"), r[1]);
    }

    @Test
    void scriptShellReconnectsAndHelpsOnServices() throws Exception {
        Path s = Files.writeString(dir.resolve("r.tcl"), "reconnect\nputs [server.ping :echo after]\nhelp asset.query\n");
        String[] r = run(List.of(config("tcpip", "p")), "source", s.toString());
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("<echo>after</echo>") && r[1].contains("execution: local"), r[1]);
    }

    @Test
    void configurationLogFileAndErrorLines() throws Exception {
        Path log = dir.resolve("console.log");
        Path cfg = Path.of(config("tcpip", "p").substring("-Dmf.cfg=".length()));
        Files.writeString(cfg, Files.readString(cfg) + "console.log.file=" + log + "\n");
        String[] r = run(List.of("-Dmf.cfg=" + cfg), "server.ping", ":echo", "logged");
        assertEquals("0", r[0], r[1]);
        assertTrue(Files.readString(log).contains("logged"), r[1]);
        Path bad = Files.writeString(dir.resolve("bad.cfg"), "host=127.0.0.1\n# comment\n\nport=x1\n");
        r = run(List.of("-Dmf.cfg=" + bad), "server.ping");
        assertTrue(r[1].contains("line 4: invalid port number: x1"), r[1]);
    }

    @Test
    void serviceErrorExits1() throws Exception {
        String[] r = run(List.of(config("tcpip", "p")), "service.execute", ":service", "-name", "no.such.service");
        assertEquals("1", r[0], r[1]);
        assertTrue(r[1].contains("ExServer") && r[1].contains("[unknown-service]"), r[1]);
    }

    @Test
    void nameThatIsNoServiceRunsAsShellLine() throws Exception {
        String[] r = run(List.of(config("tcpip", "p")), "puts", "hello world");
        assertEquals("0", r[0], r[1]);
        assertEquals("hello world", r[1].trim());
    }

    @Test
    void helpListsAndDescribesServices() throws Exception {
        String cfg = config("tcpip", "p");
        String[] all = run(List.of(cfg), "help");
        assertTrue(all[1].contains("system.service.describe"), all[1]);
        String[] one = run(List.of(cfg), "help", "server.ping");
        assertTrue(one[1].contains(":echo"), one[1]);
    }

    @Test
    void token() throws Exception {
        List<String> props = List.of("-Dmf.host=127.0.0.1", "-Dmf.port=" + ports.get("tcpip"), "-Dmf.transport=tcpip");
        assertEquals("0", run(props, "-token", "T", "-app", "A", "server.ping")[0]);
        assertEquals("3", run(props, "-token", "X", "-app", "A", "server.ping")[0]);
    }

    @Test
    void sessionIdProperty() throws Exception {
        String cfg = config("tcpip", null);
        String sid = run(List.of(cfg), "logon", "d", "u", "p")[1].trim();
        Files.delete(dir.resolve("sid"));
        assertEquals("0", run(List.of(cfg, "-Dmf.sid=" + sid), "server.ping")[0]);
    }

    @Test
    void transports() throws Exception {
        // tcpip: the other tests
        for (String t : new String[] {"http", "https"}) {
            String[] r = run(List.of(config(t, "p")), "server.ping");
            assertEquals("0", r[0], t + ": " + r[1]);
        }
    }

    @Test
    void noguiConsole() throws Exception {
        String out = console(List.of(config("http", "p")), "server.ping :echo console\nexit", "nogui");
        assertTrue(out.contains("[127.0.0.1:" + ports.get("http") + "] aterm> ") && out.contains("console"), out);
    }

    @Test
    void noguiPromptsForTcpipsConnection() throws Exception {
        String out = console(List.of(), "127.0.0.1\n" + ports.get("tcpips") + "\ntcpips\nd\nu\np\nserver.ping :echo secure\nexit", "nogui");
        assertTrue(out.contains("aterm> ") && out.contains("secure"), out);
    }
}
