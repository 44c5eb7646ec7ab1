/*
 * Expression function that takes one argument, turns it into a path string and returns whatever
 * FileUtils.getExtension yields for that string; a null argument yields null. FACTORY links the
 * class to ExtensionFactory, which creates instances and provides the name.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class Extension extends NamedFunction {
	public static final FunctionDeclaration FACTORY = new ExtensionFactory();

	public Extension(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(FACTORY, arguments);
		// Any argument count other than one is rejected here, at construction time.
		checkArgumentCount(1, 1);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
		Object arg0;
		String filepath;

		if ((arg0 = evaluateArgument(0)) == null) {
			return null;
		} else {
			// Non-string values such as numbers are reduced to their toString form before the
			// extension is looked up.
			filepath = arg0.toString();
			return FileUtils.getExtension(filepath);
		}
	}
}
