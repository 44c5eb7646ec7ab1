/*
 * Implements a one-argument tangent for the expression language. The operand is evaluated and a
 * null yields null. Numbers go through Math.tan as radians and come back as a Double. Any
 * non-numeric value, including strings and collections, gives NaN rather than an error.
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

public final class TanFunction extends NamedFunction
{
  public static final FunctionDeclaration FACTORY = new TanFunctionFactory();

  public TanFunction(final List arguments) throws
    InvalidNumberOfArguments
  {
    super(FACTORY, arguments);

    checkArgumentCount(1, 1);
  }

  @Override
  public final Object evaluate() throws
    HierarchicalId.ExNotHierarchicalId,
    XmlDocType.ExInvalid,
    ExSyntaxError,
    FunctionErrorException,
    MissingElementContextException,
    InvalidNumberOfArguments,
    XmlDoc.ExInvalidPathSyntax,
    XmlDoc.ExParseError,
    arc.xml.xpath.ExSyntaxError,
    XPath.ExInvalid,
    MalformedURLException,
    ParserConfigurationException,
    SAXException
  {
    final Object operand = evaluateArgument(0);

    if (operand == null) return null;

    // Integer, Long and Short are widened to double before Math.tan, so the tangent of Integer 0
    // is 0.0. Other Number types use doubleValue.
    if (operand instanceof Integer) return new Double(Math.tan(((Integer)operand).intValue()));
    if (operand instanceof Long) return new Double(Math.tan(((Long)operand).longValue()));
    if (operand instanceof Short) return new Double(Math.tan(((Short)operand).shortValue()));
    if (operand instanceof Number) return new Double(Math.tan(((Number)operand).doubleValue()));

    // A String such as "1" is not parsed and also lands here.
    return new Double(Double.NaN);
  }
}
