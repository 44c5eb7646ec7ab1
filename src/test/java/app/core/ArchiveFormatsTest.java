package app.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.archive.ArchiveRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ArchiveFormatsTest {

    @TempDir
    Path tmp;

    @BeforeAll
    static void register() {
        ArchiveInitializer.registerArchives();
    }

    /** Two files, one of them in a subfolder and larger than one AAR chunk. */
    private File tree() throws IOException {
        File src = tmp.resolve("src").toFile();
        new File(src, "sub").mkdirs();
        Files.write(new File(src, "a.txt").toPath(), "alpha\n".getBytes());
        byte[] data = new byte[200000];
        new Random(1).nextBytes(data);
        Files.write(new File(src, "sub/b.bin").toPath(), data);
        return src;
    }

    private static void fill(ArchiveOutput out, File src, String... names) throws Throwable {
        for (String name : names) {
            if (name.endsWith("/")) {
                out.addDirectoryEntry(name);
            } else {
                FileArcInput in = new FileArcInput(new File(src, name));
                out.addEntry(null, name, in);
                in.close();
            }
        }
        out.close();
    }

    @ParameterizedTest
    @CsvSource({"application/zip, t.zip", "application/java-archive, t.jar", "application/x-tar, t.tar",
        "application/x-gzip, t.tar.gz", "application/arc-archive, t.aar", "v2, t.v2.aar"})
    void roundTrip(String type, String fileName) throws Throwable {
        File src = tree();
        File archive = tmp.resolve(fileName).toFile();
        if (type.equals("v2")) {
            fill(new Storage(archive, 6), src, "a.txt", "sub/", "sub/b.bin");
        } else {
            fill(ArchiveRegistry.createOutputArchive(new FileOutputStream(archive), type, 6, null), src, "a.txt", "sub/", "sub/b.bin");
        }

        List<String> names = new ArrayList<>();
        ArchiveIterator it = ArchiveRegistry.openArchive(archive, null);
        it.visitEntries(e -> names.add(e.getName()), 0, Long.MAX_VALUE);
        it.close();
        assertEquals(List.of("a.txt", "sub/", "sub/b.bin"), names);
        it = ArchiveRegistry.openArchive(archive, null);
        assertEquals("sub/", it.getEntry(1).getName());
        assertEquals("sub/b.bin", it.getEntry(2).getName());
        it.close();

        File out = tmp.resolve("out").toFile();
        it = ArchiveRegistry.openArchive(archive, null);
        assertEquals(2, ArchiveEntry2.extractArchive(it, out, true, true, true, false, null, false));
        it.close();
        for (String name : new String[] {"a.txt", "sub/b.bin"}) {
            assertArrayEquals(Files.readAllBytes(new File(src, name).toPath()), Files.readAllBytes(new File(out, name).toPath()));
        }
    }

    @Test
    void refusesBadArchives() throws Throwable {
        File src = tree();
        File zip = tmp.resolve("evil.zip").toFile();
        ArchiveOutput out = ArchiveRegistry.createOutputArchive(new FileOutputStream(zip), "application/zip", 0, null);
        out.addEntry(null, "../evil.txt", new FileArcInput(new File(src, "a.txt")));
        out.close();
        File dir = tmp.resolve("x").toFile();
        ArchiveIterator it = ArchiveRegistry.openArchive(zip, null);
        IOException e = assertThrows(IOException.class, () -> ArchiveEntry2.extractArchive(it, dir, true, false, false, null, false));
        assertTrue(e.getMessage().contains("outside the output directory"));
        assertFalse(tmp.resolve("evil.txt").toFile().exists());

        Exception unknown = assertThrows(Exception.class, () -> ArchiveRegistry.openArchive(tmp.resolve("a.rar").toFile(), null));
        assertTrue(unknown.getMessage().contains("'rar' is not supported"));

        // An uncompressed version 2 archive with one byte of "alpha" changed fails its CRC check.
        File aar = tmp.resolve("crc.aar").toFile();
        fill(new Storage(aar, 0), src, "a.txt", "sub/b.bin");
        byte[] bytes = Files.readAllBytes(aar.toPath());
        int at = new String(bytes, "ISO-8859-1").indexOf("alpha");
        try (RandomAccessFile raf = new RandomAccessFile(aar, "rw")) {
            raf.seek(at);
            raf.write('A');
        }
        ArchiveIterator corrupt = ArchiveRegistry.openArchive(aar, null);
        Exception crc = assertThrows(Exception.class, () -> ArchiveEntry2.extractArchive(corrupt, dir, true, false, false, null, false));
        assertTrue(crc.getMessage().contains("invalid CRC value"), crc.getMessage());
        corrupt.close();
    }
}
