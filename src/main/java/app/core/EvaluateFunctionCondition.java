/*
 * Matches an entry by evaluating stored function text against the XML node of the cursor's top
 * entry. The text is parsed again on every call. The result is converted to a boolean by
 * CastFunction.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.parser.FunctionCompiler;

public final class EvaluateFunctionCondition extends Condition {
    private String functionText;

    public EvaluateFunctionCondition(String str1, String str2) { super(null); this.functionText = str2; }

    @Override
    public final boolean matches(ObjectRefCompiler arg1, EntryCursor arg2)
            throws arc.dtype.HierarchicalId.ExNotHierarchicalId, arc.dtype.XmlDocType.ExInvalid, ExSyntaxError,
	    FunctionErrorException, MissingElementContextException, arc.function.NamedFunction.InvalidNumberOfArguments,
	    arc.xml.XmlDoc.ExInvalidPathSyntax, arc.xml.XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, arc.xml.xpath.XPath.ExInvalid,
	    java.net.MalformedURLException, javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException {
	EvalContext2 d = arg2.peek(0);
	Expression function = FunctionCompiler.parse(this.functionText, FunctionRegistry.createResolver());
	// The context is set before evaluating and cleared in finally, so an exception or a false
	// result never leaves it set for the next call.
	EvalContext3.current.set(new EvalContext3(d.node));
	try {
	    Object ret = function.evaluate();
	    return CastFunction.toBoolean(ret);
	} finally {
	    EvalContext3.clear();
	}
    }
}
