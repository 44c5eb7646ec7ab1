/*
 * Matches each candidate file by evaluating an expression. For every file, the expression text is
 * compiled with the function registry's resolver. A new VariableScope holding the source and
 * candidate names and paths is installed as current while the expression runs, and the result is
 * converted to boolean. Folder resolution and depth limits come from the base class.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.parser.FunctionCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.io.File;
import java.net.MalformedURLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class ScopedExpressionSearcher extends FileSearcher {
    private String expression = null;

    public ScopedExpressionSearcher(String expression, int maxDepth, String searchPath, boolean caseSensitive,
            MetadataReader resultHandler) {
        super(caseSensitive);
        this.expression = expression;
        this.setMaxDepth(maxDepth);
        this.setSearchPath(searchPath);
        this.setResultHandler(resultHandler);
    }

    @Override
    public final boolean isMatch(File file, File sourceFile) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
            ExSyntaxError, FunctionErrorException, MissingElementContextException,
            NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
            arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException,
            SAXException {
        boolean matched = false;
        if (file != null) {
            // The expression is recompiled for every candidate file, so a syntax error surfaces on
            // the first non-empty file tested rather than at construction.
            Expression compiled = FunctionCompiler.parse(this.expression, FunctionRegistry.createResolver());
            VariableScope scope = new VariableScope();
            // source.* describes the file passed to find, and current.* describes the candidate.
            // Testing a.xml for image.tif sets current.name to "a.xml" and source.name to
            // "image.tif".
            scope.set("source.name", sourceFile.getName());
            scope.set("source.path", FileUtils.getNormalizedPath(sourceFile));
            scope.set("current.name", file.getName());
            scope.set("current.path", FileUtils.getNormalizedPath(file));
            // setCurrent returns the scope it replaces. The finally block reinstates that scope
            // even when evaluation throws, so later evaluations see the scope that was current
            // before.
            VariableScope previous = VariableScope.setCurrent(scope);
            if (this.isDebug()) {
                System.out.println("\t\tComparing: \'" + file.getName() + "\' to \'" + this.expression + "\' with scope " + scope.toString());
            }
            try {
                matched = CastFunction.toBoolean(compiled.evaluate());
            } finally {
                VariableScope.setCurrent(previous);
            }
        }
        return matched;
    }
}
