package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.aterm.aterm;
import arc.mf.client.RemoteServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipFile;

/**
 * import of a small folder into the stand-in server: the files become assets in the namespace, with
 * their content, under a named task; importing again sends only what changed; with a parent
 * collection, nested folders become nested collections in it. Then import and
 * download of archives, with profiles whose function expressions name folders.
 */
class ImportCommandTest {

    @TempDir
    Path dir;
    Process server;
    int port;

    ServerSession2 startServer() throws Exception {
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/StandInServer.java",
                "--domain", "d", "--user", "u", "--password", "p", "--tcp-port", "free").redirectErrorStream(true).start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream()));
        port = Integer.parseInt(lines.readLine().split(" ")[2]);
        assertEquals("ready", lines.readLine());
        ServerSession2 session = new RemoteServer("127.0.0.1", port, false, false).connectSession();
        session.logon("d", "u", "p");
        return session;
    }

    @AfterEach
    void stopServer() {
        server.destroy();
    }

    @Test
    void importsFolder() throws Throwable {
        Files.createDirectories(dir.resolve("sub"));
        Files.writeString(dir.resolve("a.txt"), "hello");
        Files.writeString(dir.resolve("sub/b.txt"), "world");
        Files.createDirectories(dir.resolve("x/y"));
        Files.writeString(dir.resolve("x/y/c.txt"), "deep");
        ServerSession2 session = startServer();
        ImportCommand command = new ImportCommand(new PingOperationDispatcher(session));
        String[] args = {"-namespace", "/test", "-task-name", "upload", "-validate-csum", "true", dir.toString()};
        assertTrue(run(command, "import", args).contains("created\t3 file(s)"));
        CRC32 crc = new CRC32();
        crc.update("world".getBytes());
        assertEquals(Long.toHexString(crc.getValue()), session.execute("asset.check.sum.get", "<id>path=/test/sub/b.txt</id>").selectValue("csum"));
        assertEquals("completed", session.execute("server.task.named.describe", "<name>upload</name>").selectValue("task/state"));

        Files.writeString(dir.resolve("a.txt"), "hello again");
        String again = run(command, "import", args);
        assertTrue(again.contains("imported\t1 file(s)") && again.contains("updated\t1 file(s)"), again);
        assertEquals("11", session.execute("asset.get", "<id>path=/test/a.txt</id>").selectValue("asset/content/size"));

        run(command, "import", "-namespace", "/impc", "-create-parent", "true", "-parent-name", "coll", dir.toString());
        assertEquals("/impc", session.execute("asset.get", "<id>path=/impc/coll/x/y/c.txt</id>").selectValue("asset/namespace"));
    }

    /**
     * import -archive of a folder given by its bare name, in its parent folder; download of that zip
     * into a folder not there yet; a zip extracted on import and expanded on download into folders
     * named by function expressions, each folder made once; a file moved after import, writable by
     * its owner only.
     */
    @Test
    void archivesAndProfilesWithFunctions() throws Throwable {
        Files.createDirectories(dir.resolve("c"));
        Files.writeString(dir.resolve("c/text1.txt"), "one");
        ServerSession2 session = startServer();
        Path cfg = Files.writeString(dir.resolve("mf.cfg"), "host=127.0.0.1\nport=" + port + "\ntransport=tcpip\ndomain=d\nuser=u\npassword=p\n");
        Process imp = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dmf.cfg=" + cfg, "-cp",
                System.getProperty("java.class.path"), "arc.mf.aterm.AppSelector", "import", "-namespace", "/z", "-archive", "zip:6", "c")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        String printed = new String(imp.getInputStream().readAllBytes());
        assertEquals(0, imp.waitFor(), printed);

        aterm.registerArchives();
        PingOperationDispatcher transfers = new PingOperationDispatcher(session);
        run(new DownloadCommand(transfers), "download", "-folder-layout", "none", "-namespace", "/z", dir.resolve("flat").toString());
        try (ZipFile zip = new ZipFile(dir.resolve("flat/c").toFile())) {
            assertEquals("c/text1.txt", zip.entries().nextElement().getName());
        }

        Files.createDirectories(dir.resolve("p"));
        Files.copy(dir.resolve("flat/c"), dir.resolve("p/c.zip"));
        Path ip = Files.writeString(dir.resolve("i.profile"), "profile i {\n  construct zips { match { file extension \"zip\" }\n"
                + "    extract archive { directory function \"uppercase(variable.get('source.name'))\" } }\n"
                + "  construct files { match { file is file } logical type \"text\" consume yes }\n"
                + "  construct dirs { match { file is directory } }\n}");
        run(new ImportCommand(transfers), "import", "-namespace", "/f", "-lp", ip.toString(), dir.resolve("p").toString());
        assertEquals("true", session.execute("asset.exists", "<id>path=/f/C.ZIP/c/text1.txt</id>").selectValue("exists"));

        Path ep = Files.writeString(dir.resolve("e.profile"), "profile e { construct z { match { asset is asset }\n"
                + "  directory name { function \"uppercase(xvalue('name'))\" } expand yes } }");
        run(new DownloadCommand(transfers), "download", "-lp", ep.toString(), "-namespace", "/z", dir.resolve("x").toString());
        assertEquals("one", Files.readString(dir.resolve("x/C/z/c/text1.txt")));
        assertEquals(List.of("z"), List.of(dir.resolve("x/C").toFile().list()));

        Path mp = Files.writeString(dir.resolve("m.profile"), "profile m { construct files { match { file is file }\n"
                + "  move file { directory \"" + dir.resolve("moved") + "\" } logical type \"text\" consume yes }\n"
                + "  construct dirs { match { file is directory } } }");
        run(new ImportCommand(transfers), "import", "-namespace", "/m", "-lp", mp.toString(), dir.resolve("c").toString());
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(dir.resolve("moved/text1.txt"))));
    }

    static String run(Command2 command, String name, String... args) throws Throwable {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        command.execute(null, name, args, new PrintStream(out, true));
        return out.toString();
    }
}
