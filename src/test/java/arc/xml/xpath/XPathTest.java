package arc.xml.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.core.BaseAttribute;
import app.core.XmlElement;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class XPathTest {

    private static final String DOC = "<r><a id='1' k='x'><b>one</b></a><a id='2'><b>two</b></a>"
            + "<a><b>three</b><c>z</c></a></r>";

    private static List<String> values(XmlElement root, String path) throws Exception {
        List<String> values = new ArrayList<>();
        List found = XPath.compile(path).selectList(root);
        if (found != null) {
            for (Object o : found) {
                values.add(((BaseAttribute) o).getValue());
            }
        }
        return values;
    }

    @Test
    void selectsWithAndWithoutPredicates() throws Exception {
        XmlElement root = new XmlDoc().parse(DOC);
        assertEquals(List.of("one", "two", "three"), values(root, "a/b"));
        assertEquals(List.of("1", "2"), values(root, "/a/@id"));
        assertEquals(List.of("two"), values(root, "a[1]/b"));
        assertEquals(List.of("one"), values(root, "a[@k]/b"));
        assertEquals(List.of("two"), values(root, "a[@id='2']/b"));
        assertEquals(List.of("three"), values(root, "a[b='three']/b"));
        assertEquals(List.of("one", "three"), values(root, "a[@id='1' or c='z']/b"));
        assertEquals(List.of("one"), values(root, "a[@id='1' and @k='x']/b"));
        assertEquals(List.of(), values(root, "a[@id!='1' and @k]/b"));
        assertEquals("two", root.selectValue("a[@id=2]/b"));
    }

    @Test
    void parentStepGoesBackUp() throws Exception {
        assertEquals(List.of("1", "2"), values(new XmlDoc().parse(DOC), "a/b/../@id"));
    }

    @Test
    void rejectsBadPaths() {
        assertThrows(ExSyntaxError.class, () -> XPath.compile("a[@id='1'"));
        assertThrows(ExSyntaxError.class, () -> XPath.compile("a[b>'1']"));
        assertThrows(XPath.ExInvalid.class, () -> XPath.compile("a/@id/b/c"));
    }
}
