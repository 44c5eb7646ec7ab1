/*
 * Declares one mapping from an object to another, which may throw XML path, XPath or URL errors.
 */
package app.core;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;

/**
 *  Maps one value to another.
 */
public
interface Transformer2
{

Object
transform( Object input )
  throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, MalformedURLException;

}
