package arc.function.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.core.EvalContext3;
import app.core.FunctionRegistry;
import arc.function.ExSyntaxError;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

class FunctionCompilerTest {

    private static Object eval(String text) throws Exception {
        return FunctionCompiler.parse(text, FunctionRegistry.createResolver()).evaluate();
    }

    @Test
    void evaluatesArithmeticStringAndDateFunctions() throws Exception {
        assertEquals(7L, eval("1 + 2 * 3"));
        assertEquals(new BigDecimal("3.0"), eval("(1.5 + 1.5) * 1"));
        assertEquals(Boolean.TRUE, eval("(2 >= 2) and not (1 = 2)"));
        assertEquals("HELLO", eval("uppercase(trim(\" hello \"))"));
        assertEquals("a-b", eval("join(split('a,b', ','), '-', false)"));
        assertEquals(2021, eval("year(dateparse('2021-03-04', 'yyyy-MM-dd'))"));
        assertEquals("x", eval("titlecase('x').lowercase()"));
    }

    @Test
    void evaluatesOperatorsAndFunctionsExactly() throws Exception {
        assertEquals(3L, eval("10 - 4 - 3"));
        assertEquals("Ab", eval("'\\u0041b'"));
        assertEquals("value", eval("substring-after('key::value', '::')"));
        assertEquals(3L, eval("round(2.7)"));
        assertEquals("a b", eval("normalize-space('a\\tb')"));
    }

    @Test
    void evaluatesXmlFunctionsOverTheContextElement() throws Exception {
        assertThrows(MissingElementContextException.class, () -> eval("xvalue('b')"));
        EvalContext3.current.set(new EvalContext3(new XmlDoc().parse("<a><b n='1'>v</b><b n='2'>w</b></a>")));
        try {
            assertEquals("v", eval("xvalue('b')"));
            assertEquals(2, eval("xcount('b')"));
            assertEquals(List.of("v", "w"), eval("xvalues('b')"));
            assertEquals("z", eval("xvalue('c', '<d><c>z</c></d>')"));
        } finally {
            EvalContext3.clear();
        }
    }

    @Test
    void reportsSyntaxErrorsAndWrongArgumentCounts() {
        assertThrows(ExSyntaxError.class, () -> eval("1 +"));
        assertThrows(ExSyntaxError.class, () -> eval("uppercase('a'"));
        assertThrows(NamedFunction.InvalidNumberOfArguments.class, () -> eval("uppercase('a', 'b')"));
    }
}
