/*
 * Reads an input file into an XML element tree.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public interface MetadataReader
{
	XmlElement read(File input) throws IOException;
}
