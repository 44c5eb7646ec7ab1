/*
 * Matches entries whose top cursor element has its marked flag set, and none other.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;

public final class FlagCondition extends ExportRule {
    public FlagCondition(String str) { super(null); }
    @Override
    public final boolean matches(ObjectRefCompiler arg1, EntryCursor arg2) throws arc.xml.XmlDoc.ExInvalidPathSyntax, arc.xml.xpath.ExSyntaxError, arc.xml.xpath.XPath.ExInvalid, java.net.MalformedURLException { boolean isFlag = false; if(((EvalContext2)arg2.peek(0)).marked) { isFlag = true; }; return isFlag; }
}
