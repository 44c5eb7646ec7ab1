/*
 * Contract for collecting metadata XML elements, storing one to a file and listing what was
 * gathered.
 */
package app.core;

import arc.xml.XmlDoc.ExInvalidPathSyntax;

import java.io.File;
import java.util.List;

public interface MetadataCollection
{
	boolean add(XmlElement item) throws ExInvalidPathSyntax;
	
	void store(XmlElement item, File saveToFile);
	
	List getItems();
	
	boolean isEmpty();
}
