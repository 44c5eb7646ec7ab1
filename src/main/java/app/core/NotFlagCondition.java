/*
 * Matches entries whose top cursor element is not marked, the complement of FlagCondition.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;

public final class NotFlagCondition extends Condition {
    public NotFlagCondition(String str) { super(null); }
    @Override
    public final boolean matches(ObjectRefCompiler arg1, EntryCursor arg2) throws arc.xml.XmlDoc.ExInvalidPathSyntax, arc.xml.xpath.ExSyntaxError, arc.xml.xpath.XPath.ExInvalid, java.net.MalformedURLException { boolean isNot = false; if(!((EvalContext2)arg2.peek(0)).marked) { isNot = true; }; return isNot; }
}
