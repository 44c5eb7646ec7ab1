package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.xml.XmlDoc;

import org.junit.jupiter.api.Test;

class StringXmlWriterTest {

    @Test
    void buildsRequest() throws Exception {
        StringXmlWriter w = new StringXmlWriter();
        w.add("id", null, "path=/a<b");
        w.push("service", new String[] {"name", "asset.get", "skipped", null});
        w.add("size", 42L);
        w.addFlag("force", true);
        w.add(new XmlDoc().parse("<meta><x>1</x></meta>"), true);
        w.pop();
        w.writeElement("empty", new String[] {"a", "1"}, (String) null);
        assertEquals("<id>path=/a&lt;b</id><service name=\"asset.get\"><size>42</size><force>true</force>"
                + "<meta><x>1</x></meta></service><empty a=\"1\"/>", w.toXmlString());
    }
}
