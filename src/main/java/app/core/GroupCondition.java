/*
 * A condition that holds when every child condition accepts the cursor's top entry. Its export
 * switches to a named profile and processes the cursor under it.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;

import java.util.List;
import java.util.Vector;

public final class GroupCondition extends Condition {
    private List children = null;
    private String profileName;

    public GroupCondition(String str1, List list1, String str2) { super(null); this.children = list1; this.profileName = str2; }
    /**
     * The list is created lazily, so a group built with a null list can still have children added.
     */
    public final void addChild(Condition ruleObject) { if (this.children == null) { this.children = new Vector(1); } this.children.add(ruleObject); }
    @Override
    public final boolean matches(ObjectRefCompiler arg1, EntryCursor arg2)
            throws arc.dtype.HierarchicalId.ExNotHierarchicalId, arc.dtype.XmlDocType.ExInvalid, ExSyntaxError,
	    FunctionErrorException, MissingElementContextException, arc.function.NamedFunction.InvalidNumberOfArguments,
	    arc.xml.XmlDoc.ExInvalidPathSyntax, arc.xml.XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, arc.xml.xpath.XPath.ExInvalid,
	    java.net.MalformedURLException, javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException {
	EvalContext2 d = arg2.peek(0);
	// Each child sees a fresh SingleEntryCursor holding only the top entry. Checking stops at the
	// first false, and an empty list yields true.
	for(int i = 0; i < this.children.size(); i++) {
	    if(!((Condition)this.children.get(i)).matches(arg1, new SingleEntryCursor(d))) {
                return false;
	    }
	}
	return true;
    }
    @Override
    public final boolean export(ObjectRefCompiler compiler, EntryCursor arg2, ExportFilter arg3, boolean arg4, boolean arg5) {
        try {
            String name = this.profileName;
            Profile profile;
            // The profile is searched from the innermost scope. An unknown name throws, and the
            // exception is rethrown unchecked.
            if ((profile = compiler.findScope(name, compiler.scopeStack.size() - 1)) == null) {
                throw new Exception("Profile not found: " + name);
            }
            // The profile is pushed before processAll, so rules run within its scope.
            compiler.pushScope(profile);
            return compiler.processAll(arg2, arg3, arg4, arg5, true);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    @Override
    public final boolean isGroup() { return true; }
    @Override
    public final boolean isComposite() { return true; }

    // Rethrows any exception, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
