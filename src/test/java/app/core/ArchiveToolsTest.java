package app.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The local tools behind --app snapshot, diff and fsplit. */
class ArchiveToolsTest {

    @TempDir
    Path tmp;

    @Test
    void snapshotRecordsTheTree() throws Exception {
        File dir = tmp.resolve("tree").toFile();
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "one.txt").toPath(), "1".getBytes());
        Files.write(new File(dir, "sub/two.txt").toPath(), "22".getBytes());
        File out = tmp.resolve("snap").toFile();

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            SnapshotTool.runSnapshot(new String[] {"-d", dir.getPath(), out.getPath()});
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("Scanned 2 file(s)"), printed.toString());
        try (DataInputStream in = new DataInputStream(new FileInputStream(out))) {
            assertEquals(1, in.readInt());
            assertEquals(1, in.readInt());
            assertEquals(Long.MAX_VALUE, in.readLong());
        }
        String content = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
        assertTrue(content.contains("one.txt") && content.contains("sub") && content.contains("two.txt"));
    }

    /** A folder given as "dir/." (as "-d ." is) is scanned like the folder itself. */
    @Test
    void snapshotScansADotFolder() throws Exception {
        File dir = tmp.resolve("tree").toFile();
        dir.mkdirs();
        Files.write(new File(dir, "one.txt").toPath(), "1".getBytes());
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            SnapshotTool.runSnapshot(new String[] {"-d", new File(dir, ".").getPath(), tmp.resolve("snap").toString()});
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("Scanned 1 file(s)"), printed.toString());
    }

    @Test
    void diffFindsTheFirstDifference() throws Exception {
        File a = tmp.resolve("a").toFile();
        File b = tmp.resolve("b").toFile();
        Files.write(a.toPath(), "abcdef".getBytes());
        Files.write(b.toPath(), "abcdef".getBytes());
        assertEquals(-1, ArchiveWriter.compare(a, b));
        Files.write(b.toPath(), "abcXef".getBytes());
        assertEquals(4, ArchiveWriter.compare(a, b));
    }

    @Test
    void splitAndJoinRestoreTheFile() throws Exception {
        File parts = tmp.resolve("parts").toFile();
        parts.mkdirs();
        File big = tmp.resolve("big.dat").toFile();
        byte[] data = new byte[2500];
        new Random(2).nextBytes(data);
        Files.write(big.toPath(), data);

        assertEquals(3, ArchiveFileInfo.splitFile(big, parts, 1000));
        assertEquals(500, new File(parts, "big.dat.part.2").length());
        File joined = tmp.resolve("joined").toFile();
        joined.mkdirs();
        assertEquals(3, ArchiveFileInfo.joinParts(new File(parts, "big.dat"), joined));
        assertArrayEquals(data, Files.readAllBytes(new File(joined, "big.dat").toPath()));
    }

    /** --app fsplit given a bare file name, run in the file's folder: the parts go beside it. */
    @Test
    void fsplitSplitsAndJoinsInTheCurrentFolder() throws Exception {
        byte[] data = new byte[2500];
        new Random(3).nextBytes(data);
        Files.write(tmp.resolve("big.dat"), data);
        assertEquals("Completed: split into 3 parts", fsplit("split", "-max-size", "1000"));
        assertEquals(500, tmp.resolve("big.dat.part.2").toFile().length());
        Files.delete(tmp.resolve("big.dat"));
        assertEquals("Completed: joined 3 parts", fsplit("join"));
        assertArrayEquals(data, Files.readAllBytes(tmp.resolve("big.dat")));
    }

    private String fsplit(String mode, String... options) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "arc.mf.aterm.AppSelector", "--app", "fsplit", "-mode", mode));
        command.addAll(List.of(options));
        command.add("big.dat");
        Process p = new ProcessBuilder(command).directory(tmp.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(0, p.waitFor(), out);
        return out;
    }
}
