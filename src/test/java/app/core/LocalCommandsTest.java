package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.shell.Shell;
import arc.shell.ShellTest;
import arc.utils.Exec;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The terminal's local commands, run in the shell as Execute builds it.
 */
class LocalCommandsTest {

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final Shell shell;

    LocalCommandsTest() throws Exception {
        shell = ShellTest.create(new PrintStream(out, true));
    }

    @Test
    void tsafe() throws Throwable {
        assertEquals("a\\[b\\]\\{c\\}", shell.eval("tsafe {a[b]{c}}"));
        assertEquals("a[b]{c}", shell.eval("subst [tsafe {a[b]{c}}]"));
    }

    @Test
    void ssafe() throws Throwable {
        assertEquals("\\\\<", shell.eval("ssafe <"));
        assertEquals("a\\\\b", shell.eval("ssafe {a\\b}"));
        // what ssafe returns comes back from xnew as the original text
        assertEquals("<result><v>a &lt; b&gt;c</v></result>", shell.eval("xnew \":v [ssafe {a < b>c}]\""));
    }

    @Test
    void sleep() throws Throwable {
        long start = System.nanoTime();
        shell.eval("sleep 30ms");
        assertTrue(System.nanoTime() - start >= 30_000_000L);
    }

    @Test
    void varsub() throws Throwable {
        assertEquals("x 1 y", shell.eval("set a 1\nvarsub {x <!--#mf:variable a--> y}"));
        assertEquals("no", shell.eval("varsub {<!--#mf:if a=\"2\"-->yes<!--#mf:else a-->no<!--#mf:endif a-->}"));
    }

    @Test
    void base64() throws Throwable {
        assertEquals("aMOpbGxv", shell.eval("base64encode h\u00e9llo"));
        assertEquals("h\u00e9llo", shell.eval("base64decode aMOpbGxv"));
    }

    @Test
    void exec(@TempDir Path dir) throws Throwable {
        assertThrows(Exec.ExNoSearchPath.class, () -> shell.eval("exec echo hi"));
        assertEquals("hi there\n", shell.eval("set EXEC_PATH {/bin;/usr/bin}\nexec -return output echo hi there"));
        assertEquals("1", shell.eval("exec false"));
        // a script whose interpreter line holds an argument
        Path script = Files.writeString(dir.resolve("s"), "#!/bin/sh -e\necho \"$@\"\n");
        script.toFile().setExecutable(true);
        assertEquals("a b\n", shell.eval("exec -return output " + script + " a b"));
    }

    @Test
    void time() throws Throwable {
        assertTrue(Long.parseLong(shell.eval("time -count 2 {sleep 20ms}")) >= 40);
    }

    @Test
    void version() throws Throwable {
        shell.eval("version");
        assertTrue(out.toString().startsWith("version                         " + VersionInfo.get().value("version")), out.toString());
    }

    @Test
    void help() throws Throwable {
        shell.eval("help");
        assertTrue(out.toString().contains("\txvalue" + System.lineSeparator()));
        shell.eval("help xvalue");
        assertTrue(out.toString().contains("== LOCAL COMMAND ==" + System.lineSeparator() + "Retrieves the value"));
        assertThrows(Exception.class, () -> shell.eval("help nosuch"));
    }
}
