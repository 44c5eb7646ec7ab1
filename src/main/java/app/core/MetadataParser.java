/*
 * Turns a metadata string in one format into an XML element tree.
 */
package app.core;

public interface MetadataParser 
{
	XmlElement parse(String data);
}
