/*
 * Inverts another condition: it matches exactly when the wrapped condition does not. Export uses
 * the shared exportMatching routine and passes this object, so exported entries are chosen by the
 * negated test.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;

public final class NotCondition extends Condition {
    private Condition inner;

    public NotCondition(Condition ruleObject) { super(null); this.inner = ruleObject; }
    @Override
    public final boolean matches(ObjectRefCompiler arg1, EntryCursor arg2) throws arc.dtype.HierarchicalId.ExNotHierarchicalId, arc.dtype.XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, arc.function.NamedFunction.InvalidNumberOfArguments, arc.xml.XmlDoc.ExInvalidPathSyntax, arc.xml.XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, arc.xml.xpath.XPath.ExInvalid, java.net.MalformedURLException, javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException { boolean isNot = true; if(this.inner.matches(arg1, arg2)) { isNot = false; }; return isNot; }

    @Override
    public final boolean export(ObjectRefCompiler compiler, EntryCursor cursor, ExportFilter f,
			  boolean exportAllProfiles, boolean isUndeclOk)
            throws ObjectRefCompiler.ExTerminated, arc.xml.XmlDoc.ExInvalidPathSyntax, arc.xml.xpath.ExSyntaxError,
	    arc.xml.xpath.XPath.ExInvalid, java.net.MalformedURLException {
	// Passing this rather than inner makes export select entries by the negated match.
	return Condition.exportMatching(compiler, cursor, f, exportAllProfiles, isUndeclOk, this);
    }
}
