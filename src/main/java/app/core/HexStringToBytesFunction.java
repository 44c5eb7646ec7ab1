/*
 * Parses a hexadecimal string argument into a byte array, one byte per pair of digits. The
 * argument's toString form is used, so any non-null value is read as text. A null argument gives
 * null.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class HexStringToBytesFunction
extends NamedFunction {
    public static final FunctionDeclaration FACTORY = new HexStringToBytesFunctionFactory();

    public HexStringToBytesFunction(List<Expression> arguments)
    throws InvalidNumberOfArguments {
        super(FACTORY, arguments);
        this.checkArgumentCount(1, 1);
    }

    @Override
    public Object evaluate()
    throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
        Object obj1 = evaluateArgument(0);
        if (obj1 == null) {
            return null;
        }
        String src = obj1.toString();
        if (src == null) {
            return null;
        }
        // Only one leading 0x or 0X prefix is removed, and this happens before the length check.
        if (src.startsWith("0x") || src.startsWith("0X")) {
            src = src.substring(2);
        }
        // The digit count is checked after the prefix is gone; "0xABC" leaves "ABC", which is odd
        // and fails with an AssertionError naming the remaining text.
        if (src.length() % 2 != 0) {
            throw new AssertionError((Object)("Hex string should have even number of digits. Found: " + src));
        }
        // Letter case in the input does not matter: both "AB" and "ab" reach hexDigitValue as
        // "ab".
        src = src.toLowerCase();
        byte[] buf = new byte[src.length() / 2];
        int i = 0;
        int j = 0;
        while (i < src.length()) {
            char c1;
            char c0 = src.charAt(i);
            // The first character of each pair supplies the high four bits and the second the low
            // four bits; j advances once for every two characters read.
            int v = Utils.hexDigitValue(c0) << 4 | Utils.hexDigitValue(c1 = src.charAt(i + 1));
            buf[j++] = (byte)v;
            i += 2;
        }
        return buf;
    }
}
