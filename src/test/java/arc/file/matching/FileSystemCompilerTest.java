package arc.file.matching;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.ArchiveFormatOne;
import app.core.ArchiveIterator;
import app.core.ArchiveEntry3;
import app.core.ArchiveSource;
import app.core.ConstructGroup;
import app.core.EntryHandler;
import app.core.FileListCursor;
import app.core.FileTaskListener;
import arc.archive.ArchiveRegistry;
import arc.file.matching.parser.ProfileCompiler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Walking a folder with a profile hands each file to the construct that matches it: text files one
 * by one, an .hdr/.img pair as one zip archive; other files are left out.
 */
class FileSystemCompilerTest {

    @TempDir
    Path root;

    @Test
    void walksTreeWithProfile() throws Throwable {
        for (String f : new String[] {"a.txt", "b.dat", "sub/c.txt", "pair/x.hdr", "pair/x.img"}) {
            Files.createDirectories(root.resolve(f).getParent());
            Files.writeString(root.resolve(f), f);
        }
        ArchiveRegistry.register(new ArchiveFormatOne());
        ConstructGroup profile = ProfileCompiler.parse(new StringReader("profile p {\n"
                + "  construct texts { match { file extension \"txt\" } logical type \"text\" consume yes }\n"
                + "  construct pairs { match { group pattern \"(.*)\\\\..*\" { file extension \"hdr\" file extension \"img\" } }\n"
                + "    encapsulate as zip archive level 0 logical type \"image\" consume yes }\n"
                + "  construct dirs { match { file is directory } }\n"
                + "}"));
        FileSystemCompiler c = new FileSystemCompiler(root.toFile(), profile, 1);
        c.settleMillis = 0;
        c.progressListener = new FileTaskListener() {
            public void beginTask(File file) {
            }

            public void endTask() {
            }

            public void reportProgress(long done, long skipped, long bytes) {
            }
        };
        Map<String, String> handled = new TreeMap<>();
        Map<String, ArchiveSource> archives = new TreeMap<>();
        EntryHandler handler = (construct, path, state, source) -> {
            handled.put(path, construct.getName() + " " + state.comment);
            if (construct.isArchiveRequested()) {
                archives.put(path, source);
            }
            return true;
        };
        c.compile(new FileListCursor(new File[] {root.toFile()}), handler, true, true);
        assertEquals("{a.txt=texts text, pair/x=pairs image, sub/c.txt=texts text}", handled.toString());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        archives.get("pair/x").write(zip);
        ArchiveIterator it = ArchiveRegistry.openArchive(Files.write(root.resolve("x.zip"), zip.toByteArray()).toFile(), null);
        List<String> names = new ArrayList<>();
        for (ArchiveEntry3 e = it.readEntry(false); e != null; e = it.readEntry(false)) {
            names.add(e.getName());
        }
        assertEquals("[x.hdr, x.img]", names.toString());
    }
}
