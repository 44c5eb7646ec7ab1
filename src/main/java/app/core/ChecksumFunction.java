/*
 * Computes a CRC-32 checksum of an argument's string form and renders it as eight uppercase hex
 * digits. The constructor fixes the arity at exactly one argument through the shared FACTORY.
 * evaluate obtains the argument value, and checksumOf hashes either that single value or each
 * member of a collection.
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
import java.util.List;
import java.util.zip.CRC32;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
Returns the checksum of a value.

<p>If the value is null, null is returned.

<p>If the value is of type collection, then the function application is distributed.
*/
public final class ChecksumFunction
  extends NamedFunction
{
  /**
   * Declaration shared by every instance; it supplies the name "checksum" and is passed to the
   * superclass constructor.
   */
  public final static FunctionDeclaration FACTORY = new ChecksumFunctionFactory();

  public ChecksumFunction(List arguments)
    throws InvalidNumberOfArguments
  {
    super(FACTORY,arguments);
    // Any call that does not pass exactly one argument raises InvalidNumberOfArguments when the
    // expression is built.
    checkArgumentCount(1, 1);
  }

  @Override
  public final Object evaluate()
    throws HierarchicalId.ExNotHierarchicalId,
           XmlDocType.ExInvalid,
           ExSyntaxError,
           FunctionErrorException,
           MissingElementContextException,
           NamedFunction.InvalidNumberOfArguments,
           XmlDoc.ExInvalidPathSyntax,
           XmlDoc.ExParseError,
           arc.xml.xpath.ExSyntaxError,
           XPath.ExInvalid,
           MalformedURLException,
           ParserConfigurationException,
           SAXException
  {
    Object a = evaluateArgument(0);
    if (a == null)
      return null;
    else if (a instanceof Collection)
    {
      // Each member is hashed through its own toString, so a nested collection yields one checksum
      // for its whole printed form, and a null member stays null in the result list.
      Collection collectionOfA = (Collection) a;
      List newlistCrc = new ArrayList(collectionOfA.size());
      for (Object element: collectionOfA)
        newlistCrc.add(checksumOf(element));
      return newlistCrc;
    }
    else
      return checksumOf(a);
  }

  private static String checksumOf(Object value)
  {
    if (value == null)
      return null;

    CRC32 crc32 = new CRC32();
    // getBytes() uses the platform default charset, so non-ASCII text can hash differently on
    // hosts with different defaults.
    crc32.update(value.toString().getBytes());
    String crcStr = Long.toHexString(crc32.getValue()).toUpperCase();
    // Pads to a fixed width: a CRC of 0x1A2B gives "1A2B", length 4, so "00000000".substring(4)
    // adds "0000" and the result is "00001A2B".
    if (crcStr.length() < 8)
      crcStr = "00000000".substring(crcStr.length()) + crcStr;
    return crcStr;
  }
}
