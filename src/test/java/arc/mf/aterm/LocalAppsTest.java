package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tools of AppSelector that run on this machine alone, started as a user starts them.
 */
class LocalAppsTest {

    @TempDir
    Path dir;

    /** Runs AppSelector.main and returns what it printed, to standard output and error. */
    private static String run(String... args) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        System.setErr(System.out);
        try {
            AppSelector.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private Path randomFile(Path file, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.createDirectories(file.getParent());
        return Files.write(file, data);
    }

    @Test
    void helpPrintsTheUsage() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), AppSelector.class.getName(), "--help").start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        assertTrue(out.contains("--app <application>"), out);
    }

    @Test
    void fsyncperfTimesTheWritesAndDeletesTheFile() {
        File f = dir.resolve("sync.dat").toFile();
        String out = run("--app", "fsyncperf", "-write-size", "4096", "-write-count", "8", "-delete", f.getPath());
        assertTrue(out.contains("Cycles:     1"), out);
        assertFalse(f.exists());
    }

    @Test
    void ioCountsTheAsynchronousForces() throws Exception {
        String out = run("--app", "io", "-fsync", "-async-sync", "-nb-blocks", "8", dir.toString());
        assertTrue(out.contains("Total:       8 [issued=8]"), out);
        assertEquals(0, dir.toFile().list().length);
    }

    @Test
    void fperfCreatesListsAndDeletesTheFiles() {
        String out = run("--app", "fperf", dir.toString(), "25");
        assertTrue(out.contains("Visit: 25 file(s)") && out.contains("Delete: 25 file(s)"), out);
        assertEquals(0, dir.toFile().list().length);
    }

    @Test
    void fgenerateWritesAFileOfTheSize() {
        File f = dir.resolve("g.bin").toFile();
        run("--app", "fgenerate", f.getPath(), "1MB");
        assertEquals(1000000, f.length());
    }

    @Test
    void copyCopiesAFolder() throws Exception {
        Path src = dir.resolve("src");
        Path file = randomFile(src.resolve("a/b.bin"), 70000);
        Files.createFile(src.resolve("empty"));
        String out = run("--app", "copy", src.toString(), dir.resolve("dst").toString());
        assertTrue(out.contains("Copied: nb=2, bytes=70000"), out);
        assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(dir.resolve("dst/a/b.bin")));
    }

    @Test
    void networkPerformanceClientSendsToTheServer() throws Exception {
        String port = String.valueOf(freePort());
        Thread server = new Thread(() -> AppSelector.main(new String[] {"--app", "network.performance.server", "-port", port}));
        server.setDaemon(true);
        server.start();
        // Wait for the server with an empty send: a 12-byte header announcing no data.
        while (true) {
            try (Socket s = new Socket("127.0.0.1", Integer.parseInt(port))) {
                s.getOutputStream().write(new byte[12]);
                s.getInputStream().readNBytes(8);
                break;
            } catch (ConnectException ex) {
                Thread.sleep(50);
            }
        }
        String out = run("--app", "network.performance.client", "-host", "127.0.0.1", "-port", port, "-threads", "2", "1MB");
        assertTrue(out.contains("Total size:   2.000 MB [2 thread(s) x 1.000 MB]"), out);
    }

    @Test
    void fileTransferDeliversTheFile() throws Exception {
        String port = String.valueOf(freePort());
        Path file = randomFile(dir.resolve("send/data.bin"), 3_000_017);
        Path received = Files.createDirectories(dir.resolve("received"));
        run("--app", "file.transfer.server", "-port", port, received.toString());
        String out = run("--app", "file.transfer.client", "-host", "localhost", "-port", port, "-nc", "2", file.toString());
        assertTrue(out.contains("Transmitted: nb=1, bytes=3000017"), out);
        assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(received.resolve("data.bin")));
    }
}
