package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.client.RemoteServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;

/**
 * import of a small folder into the stand-in server: the files become assets in the namespace, with
 * their content, under a named task; importing again sends only what changed; with a parent
 * collection, nested folders become nested collections in it.
 */
class ImportCommandTest {

    @TempDir
    Path dir;

    @Test
    void importsFolder() throws Throwable {
        Files.createDirectories(dir.resolve("sub"));
        Files.writeString(dir.resolve("a.txt"), "hello");
        Files.writeString(dir.resolve("sub/b.txt"), "world");
        Files.createDirectories(dir.resolve("x/y"));
        Files.writeString(dir.resolve("x/y/c.txt"), "deep");
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/StandInServer.java",
                "--domain", "d", "--user", "u", "--password", "p", "--tcp-port", "free").redirectErrorStream(true).start();
        try {
            BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream()));
            int port = Integer.parseInt(lines.readLine().split(" ")[2]);
            assertEquals("ready", lines.readLine());
            ServerSession2 session = new RemoteServer("127.0.0.1", port, false, false).connectSession();
            session.logon("d", "u", "p");
            ImportCommand command = new ImportCommand(new PingOperationDispatcher(session));
            String[] args = {"-namespace", "/test", "-task-name", "upload", "-validate-csum", "true", dir.toString()};
            assertTrue(run(command, args).contains("created\t3 file(s)"));
            CRC32 crc = new CRC32();
            crc.update("world".getBytes());
            assertEquals(Long.toHexString(crc.getValue()), session.execute("asset.check.sum.get", "<id>path=/test/sub/b.txt</id>").selectValue("csum"));
            assertEquals("completed", session.execute("server.task.named.describe", "<name>upload</name>").selectValue("task/state"));

            Files.writeString(dir.resolve("a.txt"), "hello again");
            String again = run(command, args);
            assertTrue(again.contains("imported\t1 file(s)") && again.contains("updated\t1 file(s)"), again);
            assertEquals("11", session.execute("asset.get", "<id>path=/test/a.txt</id>").selectValue("asset/content/size"));

            run(command, new String[] {"-namespace", "/impc", "-create-parent", "true", "-parent-name", "coll", dir.toString()});
            assertEquals("/impc", session.execute("asset.get", "<id>path=/impc/coll/x/y/c.txt</id>").selectValue("asset/namespace"));
        } finally {
            server.destroy();
        }
    }

    static String run(ImportCommand command, String[] args) throws Throwable {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        command.execute(null, "import", args, new PrintStream(out, true));
        return out.toString();
    }
}
