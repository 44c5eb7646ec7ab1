package arc.dtype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.core.ElementDefinition;
import app.core.LongType;
import app.core.XmlElement;
import arc.xml.XmlDoc;
import arc.xml.XmlDocDefinition;

import org.junit.jupiter.api.Test;

class DataTypeFactoryTest {

    @Test
    void parsesAndFormatsValuesByTypeName() throws Exception {
        assertEquals(42L, DataTypeFactory.parseValue("42", "long"));
        assertEquals(Boolean.TRUE, DataTypeFactory.parseValue("true", "boolean"));
        assertEquals("1.2.3", DataTypeFactory.parseValue("1.2.3", "hierarchical-id").toString());
        assertNull(DataTypeFactory.parseValue("42", "no-such-type"));
        assertThrows(HierarchicalId.ExNotHierarchicalId.class, () -> DataTypeFactory.parseValue("1.x", "hierarchical-id"));
        assertThrows(XmlDocType.ExInvalid.class, () -> DataTypeFactory.parseValue("<a>", "document"));
        assertEquals("42", DataTypeFactory.toText(42L));
        assertEquals("true", DataTypeFactory.toText(Boolean.TRUE));
    }

    @Test
    void validatesElementValuesAgainstTheirType() throws Exception {
        ElementDefinition def = new ElementDefinition("a", XmlDocType.INSTANCE, null, 1, 1);
        def.addChild(new ElementDefinition("n", new LongType(), null, 1, 1));

        def.validate("a", new XmlDoc().parse("<a><n>5</n></a>"), true, false, false, null);

        XmlElement bad = new XmlDoc().parse("<a><n>five</n></a>");
        XmlDocDefinition.ExInvalidXpath e = assertThrows(XmlDocDefinition.ExInvalidXpath.class,
                () -> def.validate("a", bad, true, false, false, null));
        assertEquals(true, e.getMessage().contains("invalid value 'five'"));
    }
}
