/*
 * A one-action callback whose perform may fail with XML path, XPath or missing-file exceptions.
 */
package app.core;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.FileNotFoundException;

public interface FileOperation {
  void perform() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException;
}
