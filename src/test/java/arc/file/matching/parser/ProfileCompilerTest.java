package arc.file.matching.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.ArchiveTask;
import app.core.ConstructChoice;
import app.core.ConstructGroup;
import arc.file.matching.ArchiveFormat;

import org.junit.jupiter.api.Test;

import java.io.StringReader;

/**
 * Import profiles compile to construct groups; a mistake is a syntax error at its line.
 */
class ProfileCompilerTest {

    @Test
    void compilesProfile() throws Exception {
        ConstructGroup g = ProfileCompiler.parse(new StringReader("profile p {\n"
                + "  profile images { construct any { match { file is file } } }\n"
                + "  /* text files, as one zip each */\n"
                + "  construct texts {\n"
                + "    match { file extension \"txt\" or file name pattern ignore case \"read.*\" }\n"
                + "    encapsulate as zip archive level 6 maximum path depth 1\n"
                + "    logical type \"text/plain\" consume yes\n"
                + "  }\n"
                + "  construct dirs { match not { directory contains file \"skip\" } switch to profile images }\n"
                + "}"));
        assertEquals("p", g.name);
        assertEquals("images", ((ConstructGroup) g.children.get(0)).name);
        ArchiveTask text = g.findEntry("texts");
        assertInstanceOf(ConstructChoice.class, text);
        assertTrue(text.isForced() && text.isArchiveRequested());
        assertEquals(ArchiveFormat.ZIP, text.format);
        assertEquals(6, text.getDepth());
        assertEquals(1, text.limit);
        assertEquals("text/plain", text.alias);
        assertNull(g.findEntry("dirs").alias);
    }

    @Test
    void reportsSyntaxErrors() {
        ExSyntaxError bad = assertThrows(ExSyntaxError.class, () -> ProfileCompiler.parse(new StringReader(
                "profile p {\n  construct x { match { file bogus } }\n}")));
        assertTrue(bad.getMessage().contains("at line 2") && bad.getMessage().contains("bogus"), bad.getMessage());
        ExSyntaxError noType = assertThrows(ExSyntaxError.class, () -> ProfileCompiler.parse(new StringReader(
                "profile p { construct x { match { file is file } consume yes } }")));
        assertTrue(noType.getMessage().contains("A logical type must be specified"), noType.getMessage());
    }
}
