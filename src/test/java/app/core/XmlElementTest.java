package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import arc.xml.XmlDoc;

import org.junit.jupiter.api.Test;

class XmlElementTest {

    @Test
    void parsesAndWritesBack() throws Exception {
        String xml = "<r v=\"1\"><a x:y=\"2\" xmlns:x=\"urn:x\">t &amp; u</a><b/><c><d>4</d></c></r>";
        XmlElement root = new XmlDoc().parse(xml);
        assertEquals("t & u", root.selectValue("a"));
        assertEquals("urn:x", root.selectValue("a/@xmlns:x"));
        String written = root.toXmlString(null, true, null);
        assertEquals(xml.replace("&amp;", "&#38;"), written);
        assertEquals(written, new XmlDoc().parse(written).toString());
    }

    @Test
    void reportsParseErrors() {
        assertThrows(XmlDoc.ExParseError.class, () -> new XmlDoc().parse("<r><a></r>"));
    }

    @Test
    void createsMissingPath() throws Exception {
        XmlElement root = new XmlDoc().parse("<r><a><b>1</b></a></r>");
        XmlElement created = root.findOrCreateNode("a/c/d", true);
        created.setValue("2");
        assertSame(created, root.findOrCreateNode("a/c/d", false));
        assertEquals("<r><a><b>1</b><c><d>2</d></c></a></r>", root.toString());
    }
}
