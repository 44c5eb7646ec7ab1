/*
 * Keeps the elements of a collection for which a condition expression evaluates true, exposing
 * each element through a context frame pushed on MemberFunction while the condition runs. With a
 * third argument, the values at the matching positions of that second collection are returned
 * instead, walking both collections in step. A non-collection first or third argument, null
 * included, is treated as a one-element list. The result is null when nothing matches, the lone
 * value when exactly one matches, and a list otherwise.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class Filter extends NamedFunction {
	public static final FunctionDeclaration FACTORY = new FilterFactory();

	public Filter(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		super(FACTORY, arguments);
		checkArgumentCount(2, 3);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
		Object arg0;
		Collection coll;

		if ((arg0 = evaluateArgument(0)) instanceof Collection) {
			coll = (Collection) arg0;
		} else {
			coll = new ArrayList(1);
			coll.add(arg0);
		}

		Iterator it0 = coll.iterator();
		int count0 = coll.size();
		// The condition is kept unevaluated so that it can run again for each element.
		Expression condition = getArgument(1);
		Iterator it1 = null;
		if (getArgumentCount() > 2) {
			Object arg2;
			Collection coll1;
			if ((arg2 = evaluateArgument(2)) instanceof Collection) {
				coll1 = (Collection) arg2;
			} else {
				coll1 = new ArrayList(1);
				coll1.add(arg2);
			}

			int count1 = coll1.size();
			// Takes the smaller size; for example, 5 elements with 3 companions means only the
			// first 3 positions are tested, so neither iterator is advanced past its end.
			count0 = count0 < count1 ? count0 : count1;
			it1 = coll1.iterator();
		}

		int index = 0;
		Collection result = new ArrayList();

		ContextFrame ctx = MemberFunction.pushContext();
		try {
			while (index++ < count0) {
				Object value0 = it0.next();
				Object value1 = null;

				if (it1 != null) {
					value1 = it1.next();
				}

				// the condition sees the current element through the context frame
				ctx.value = value0;
				if (CastFunction.toBoolean(condition.evaluate())) {
					if (it1 == null) {
						result.add(value0);
					} else {
						result.add(value1);
					}
				}
			}
		} finally {
			// Popping in finally keeps the context stack balanced even when the condition throws.
			MemberFunction.popContext();
		}

		if (result.size() == 0) {
			return null;
		}
		if (result.size() == 1) {
			return result.iterator().next();
		}
		return result;
	}
}
