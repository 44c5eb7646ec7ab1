/*
 * A condition that stands for a named construct. On first use it looks the construct up in the
 * compiler's innermost scope, caches it and delegates matching and export to it. The cache is kept
 * for the object's lifetime, so later calls reuse the first resolution even if they pass a
 * different compiler. The first constructor argument is ignored.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;

public final class ConstructCondition extends Condition {
    private String constructName;
    private Condition resolved;

    public ConstructCondition(String str1, String str2) { super(null); this.constructName = str2; this.resolved = null; }

    /**
     * Synchronized so concurrent first calls resolve only once. The lookup starts at the top of
     * scopeStack, so an empty stack passes -1. An unknown name raises an exception that is
     * rethrown unchecked, and later calls retry the lookup because the cache is still null.
     */
    private synchronized Condition resolve(ObjectRefCompiler compiler) {
        try {
            if (this.resolved == null) {
                String name = this.constructName;
                if ((this.resolved = compiler.findHandler(name, compiler.scopeStack.size() - 1)) == null) {
                    throw new Exception("Construct not found: " + name);
                }
            }
            return this.resolved;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final boolean matches(ObjectRefCompiler compiler, EntryCursor arg2)
            throws arc.dtype.HierarchicalId.ExNotHierarchicalId, arc.dtype.XmlDocType.ExInvalid, ExSyntaxError,
	    FunctionErrorException, MissingElementContextException, arc.function.NamedFunction.InvalidNumberOfArguments,
	    arc.xml.XmlDoc.ExInvalidPathSyntax, arc.xml.XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError,
	    arc.xml.xpath.XPath.ExInvalid, java.net.MalformedURLException, javax.xml.parsers.ParserConfigurationException,
	    org.xml.sax.SAXException {
	// Delegates to the resolved construct, so a missing construct fails here rather than returning
	// false.
	return resolve(compiler).matches(compiler, arg2);
    }

    @Override
    public final boolean export(ObjectRefCompiler compiler, EntryCursor arg2, ExportFilter arg3, boolean arg4, boolean arg5)
            throws ObjectRefCompiler.ExTerminated, arc.xml.XmlDoc.ExInvalidPathSyntax, arc.xml.xpath.ExSyntaxError,
	    arc.xml.xpath.XPath.ExInvalid, java.net.MalformedURLException {
	return resolve(compiler).export(compiler, arg2, arg3, arg4, arg5);
    }

    // Rethrows any exception, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
