package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.shell.Shell;
import arc.shell.ShellTest;
import arc.shell.ShellSyntax;
import arc.xml.XmlDoc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The x* commands on one document, $d, made by xnew.
 */
class XCommandsTest {

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final Shell shell;

    XCommandsTest() throws Exception {
        shell = ShellTest.create(new PrintStream(out, true));
    }

    @BeforeEach
    void document() throws Throwable {
        shell.eval("set d [xnew :a -x 1 v1 :a 2 :b < :c \"x y\" >]");
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '`', textBlock = """
        set d                             | <result><a x="1">v1</a><a>2</a><b><c>x y</c></b></result>
        xvalue a/@x $d                    | 1
        xvalues {//a} [xadd $d [xnew :a {3 4}]] | v1 2 {3 4}
        xelement b $d                     | <result><b><c>x y</c></b></result>
        xelements a $d                    | <result><a x="1">v1</a><a>2</a></result>
        xcount a $d                       | 2
        xexists b/c $d                    | 1
        xexists b/d $d                    | 0
        xadd [xnew :e 1] [xnew :f 2] g    | <result><e>1</e><g><f>2</f></g></result>
        xremove a $d                      | <result><b><c>x y</c></b></result>
        xremove a/@x $d                   | <result><a>v1</a><a>2</a><b><c>x y</c></b></result>
        xset b/e/f 5 [xnew :b]            | <result><b><e><f>5</f></e></b></result>
        xmerge [xnew :e 1] [xnew :f 2]    | <result><e>1</e><f>2</f></result>
        xmin a [xnew :a 3 :a 1 :a 2]      | 1
        xmax a [xnew :a 3 :a 1 :a 2]      | 3
        xmax a [xnew :a 9 :a 10]          | 10
        xsafe {a<b & "c"}                 | a&lt;b &#38; &#34;c&#34;
        xtoshell $d                       | `:a -x "1" "v1" :a "2" :b < :c "x y" >`
        xnew [xtoshell $d]                | <result><a x="1">v1</a><a>2</a><b><c>x y</c></b></result>
        xnew :a -x -1 v                   | <result><a x="-1">v</a></result>
        """)
    void command(String script, String expected) throws Throwable {
        assertEquals(expected, shell.eval(script));
    }

    @Test
    void xwriteAndXread(@TempDir Path dir) throws Throwable {
        Path f = dir.resolve("d.xml");
        shell.eval("xwrite " + f + " $d");
        assertEquals(shell.eval("set d"), Files.readString(f));
        assertEquals(shell.eval("set d"), shell.eval("xread " + f));
    }

    @Test
    void xdisplay() throws Throwable {
        shell.eval("xdisplay $d");
        assertEquals(shell.eval("set d") + System.lineSeparator(), out.toString());
    }

    @Test
    void xslt(@TempDir Path dir) throws Throwable {
        Path xsl = Files.writeString(dir.resolve("s.xsl"), "<xsl:stylesheet version=\"2.0\" "
                + "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"text\"/>"
                + "<xsl:template match=\"/\">a: <xsl:value-of select=\"count(//a)\"/></xsl:template></xsl:stylesheet>");
        assertEquals("a: 2", shell.eval("xslt " + xsl + " $d"));
    }

    @Test
    void errors() {
        assertThrows(ShellSyntax.ExSyntax.class, () -> shell.eval("xnew e"));
        assertThrows(ShellSyntax.ExSyntax.class, () -> shell.eval("xnew :e < :f"));
        XmlDoc.ExParseError e = assertThrows(XmlDoc.ExParseError.class, () -> shell.eval("xvalue a <a>"));
        assertEquals("xvalue", e.origin);
        Exception x = assertThrows(Exception.class, () -> shell.eval("xdisplay"));
        assertEquals("missing document argument", x.getMessage());
        x = assertThrows(Exception.class, () -> shell.eval("xset a 1"));
        assertTrue(x.getMessage().startsWith("Invalid number of arguments"));
    }
}
