package arc.archive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.ArchiveInitializer;
import app.core.ArchiveOutput;
import app.core.FileArcInput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AarTest {

    @TempDir
    Path tmp;

    @Test
    void listsAndExtracts() throws Throwable {
        ArchiveInitializer.registerArchives();
        File src = tmp.resolve("x.txt").toFile();
        Files.write(src.toPath(), "some text".getBytes());
        File archive = tmp.resolve("t.aar").toFile();
        ArchiveOutput out = ArchiveRegistry.createOutputArchive(new FileOutputStream(archive), "application/arc-archive", 9, null);
        out.addEntry("text/plain", "d/x.txt", new FileArcInput(src));
        out.close();

        PrintStream stdout = System.out;
        ByteArrayOutputStream listing = new ByteArrayOutputStream();
        System.setOut(new PrintStream(listing, true));
        try {
            aar.main(new String[] {archive.getPath()});
            aar.main(new String[] {"-x", "-d", tmp.resolve("out").toString(), archive.getPath()});
        } finally {
            System.setOut(stdout);
        }
        assertTrue(listing.toString().contains("9.000 bytes d/x.txt"), listing.toString());
        assertTrue(listing.toString().contains("1 entry(s) - 9 byte(s)"));
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(tmp.resolve("out/d/x.txt")));
    }
}
