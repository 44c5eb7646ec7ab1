package arc.mf.test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** --app test: a script run on two threads against the stand-in server on loopback. */
class ScriptTest {

    @TempDir
    Path dir;

    @Test
    void runsTheScriptOnEachThread() throws Exception {
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/StandInServer.java", "--domain", "d", "--user", "u", "--password", "p", "--tcp-port", "free")
                .redirectErrorStream(true).start();
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String port = r.readLine().split(" ")[2];
            r.readLine();
            Path script = Files.writeString(dir.resolve("ping.tcl"), "server.ping\n");
            Path failing = Files.writeString(dir.resolve("fail.tcl"), "test t -record=" + dir + " { fail {no good} }\n");
            System.setProperty("mf.host", "127.0.0.1");
            System.setProperty("mf.port", port);
            System.setProperty("mf.domain", "d");
            System.setProperty("mf.user", "u");
            System.setProperty("mf.password", "p");
            System.setOut(new PrintStream(printed, true));
            Script.main(new String[] {script.toString(), "thread.count=2"});
            Script.main(new String[] {failing.toString()});
        } finally {
            System.setOut(stdout);
            for (String p : new String[] {"mf.host", "mf.port", "mf.domain", "mf.user", "mf.password"}) {
                System.clearProperty(p);
            }
            server.destroy();
        }
        String out = printed.toString();
        assertTrue(out.contains("Passed: 2, failed: 0") && out.contains("Passed: 0, failed: 1"), out);
    }
}
