package arc.export.matching.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.Condition;
import app.core.OrMatcher;
import app.core.Profile;

import org.junit.jupiter.api.Test;

import java.io.StringReader;

class ProfileCompilerTest {

    @Test
    void compilesAProfileAndReportsWhereItIsWrong() throws Exception {
        Profile p = ProfileCompiler.parse(new StringReader("/* an export profile */\n"
                + "profile outer {\n"
                + "  profile inner { construct all { match { asset is asset } } }\n"
                + "  construct docs {\n"
                + "    match { asset name pattern ignore case \"a.*\" or asset content type is \"text/plain\" }\n"
                + "    folder layout \"collection\" parents 1\n"
                + "    filename collisions \"skip\"\n"
                + "    consume yes\n"
                + "  }\n"
                + "  construct sw { match { asset is collection } switch to profile inner }\n"
                + "}"));
        assertEquals("outer", p.name);
        assertEquals("all", p.findChild("inner").findCondition("all").getConstruct());
        Condition docs = p.findCondition("docs");
        assertInstanceOf(OrMatcher.class, docs);
        assertEquals(0, docs.getMode());
        assertEquals(1, docs.getProtocolVersion().getMinor());
        assertTrue(p.findCondition("sw").isGroup());

        ExSyntaxError e = assertThrows(ExSyntaxError.class, () -> ProfileCompiler.parse(new StringReader("profile p {\n  construct { }")));
        assertTrue(e.getMessage().contains("line 2") && e.getMessage().contains("<IDENTIFIER>"), e.getMessage());
    }
}
