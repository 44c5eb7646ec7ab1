package arc.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.CommandShell;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Tcl shell with the terminal's own commands, joined as Execute joins them.
 */
public class ShellTest {

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final Shell shell;

    ShellTest() throws Exception {
        shell = create(new PrintStream(out, true));
    }

    @TempDir
    Path dir;

    /**
     * The key store is read once a process, from the config directory: a temporary one, unless an
     * earlier test set it.
     */
    public static Shell create(PrintStream out) throws Exception {
        if (System.getProperty("arcitecta.config") == null) {
            System.setProperty("arcitecta.config", Files.createTempDirectory("aterm-config").toString());
        }
        Shell shell = new Shell(out);
        CommandShell ctx = CommandShell.ofConnection(null);
        ctx.withDefaults();
        shell.addCommands(ctx.commands.getCommands());
        return shell;
    }

    String write(String name, String script) throws Exception {
        Path p = dir.resolve(name);
        Files.createDirectories(p.getParent());
        return Files.writeString(p, script).toString();
    }

    @Test
    void tclLanguage() throws Throwable {
        assertEquals("6", shell.eval("proc sq {x} { expr {$x * $x} }\nset s 0\n"
                + "foreach i {1 2} { if {$i > 0} { incr s [sq $i] } }\nincr s"));
        assertEquals("1 boom", shell.eval("list [catch {error boom} m] $m"));
        // A shell command's error reaches Tcl's catch with its message.
        assertEquals("Expected time to sleep.", shell.eval("catch {sleep} m\nset m"));
    }

    @Test
    void puts() throws Throwable {
        shell.eval("puts a b");
        assertEquals("ab" + System.lineSeparator(), out.toString());
    }

    @Test
    void scriptErrorsNameTheScriptsAndLine() throws Throwable {
        write("inner.tcl", "set a 1\n\nnosuch\n");
        // outer.tcl by a relative name, so inner.tcl resolves against a relative path
        String outer = Path.of("").toAbsolutePath().relativize(Path.of(write("outer.tcl", "source inner.tcl\n"))).toString();
        Exception e = assertThrows(Shell.ExScriptExecute.class, () -> shell.eval("source " + outer));
        assertTrue(e.getMessage().contains("outer.tcl [line: 1], inner.tcl [line: 3]: invalid command name \"nosuch\""), e.getMessage());
        assertThrows(Shell.ExExecute.class, () -> shell.eval("nosuch"));
    }

    @Test
    void sourceRestoresVariablesButNotExports() throws Throwable {
        String a = write("a.tcl", "set outer 2\nset inner 5\nexport exp 7\n");
        shell.eval("set outer 1\nsource " + a);
        assertEquals("1 0 7", shell.eval("list $outer [info exists inner] $exp"));
    }

    @Test
    void sourceRecurse() throws Throwable {
        write("d/b.tcl", "puts b $v");
        write("d/e/c.tcl", "puts c $v");
        write("d/note.txt", "puts no");
        shell.eval("source -recurse -v=1 " + dir.resolve("d"));
        assertTrue(out.toString().contains("b1") && out.toString().contains("c1") && !out.toString().contains("no"), out.toString());
        assertFalse(shell.variableExists("v"));
    }

    @Test
    void tryAndThrow() throws Throwable {
        shell.eval("set f 0\ntry { error boom } catch {Exception t m} { set r $t } finally { incr f }");
        assertEquals("arc.shell.Shell$ExExecute", shell.getVariable("r"));
        assertEquals("1", shell.getVariable("f"));
        Exception e = assertThrows(Exception.class, () -> shell.eval("try { sleep x } catch {Exception t} { throw {again} }"));
        assertEquals("again", e.getMessage());
        assertThrows(Shell.ExExecute.class, () -> shell.eval("try { error boom } catch {IOException t} { } finally { incr f }"));
        assertEquals("2", shell.getVariable("f"));
    }

    @Test
    void tryFinallyErrorIsNotCaught() throws Throwable {
        shell.eval("set c 0");
        assertThrows(Exception.class, () -> shell.eval("try { set x 1 } catch {Exception t} { incr c } finally { error fin }"));
        assertEquals("0", shell.getVariable("c"));
    }

    @Test
    void commandsCalledWithoutArgumentsGiveTheirUsage() {
        // The shell hands a command no arguments as null.
        assertEquals("Invalid usage: expected 'cat [-e <encoding>] <id>'", assertThrows(Exception.class, () -> shell.eval("cat")).getMessage());
        assertEquals("Invalid usage: expected 'peer <route> <service> [<args>]'", assertThrows(Exception.class, () -> shell.eval("peer")).getMessage());
    }

    @Test
    void testFilesRecordTheirOutcomes() throws Throwable {
        String t = write("t.tcl", "test suite -record=" + dir + " { test one { set q 1 } }\n");
        shell.eval("source " + t);
        assertTrue(out.toString().contains("Test PASS, source: " + t + ", test: suite.one"), out.toString());
        String log = Files.readString(dir.resolve("suite_execution_times.log"));
        assertTrue(log.startsWith("PASS, ") && log.contains(", suite.one, "), log);
        try (var files = Files.list(dir)) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("test_suite_")));
        }
    }

    @Test
    void failFailsTheTest() throws Throwable {
        shell.eval("test t -onfail=continue -record=" + dir + " { fail {no good} }");
        assertTrue(out.toString().contains("Test FAIL, test: t, duration: "), out.toString());
        assertTrue(out.toString().contains("fail: 1"), out.toString());
        Exception e = assertThrows(Exception.class, () -> shell.eval("fail x"));
        assertEquals("fail command is only used within a test command block", e.getMessage());
    }

    @Test
    void displayLastClientError() throws Throwable {
        shell.eval("display-last-client-error");
        assertTrue(out.toString().startsWith("No client error."));
        assertThrows(Exception.class, () -> shell.eval("sleep x"));
        shell.eval("display-last-client-error");
        assertTrue(out.toString().contains("java.lang.Exception: Invalid time specification 'x'"), out.toString());
    }
}
