/*
 * Supplies fixed metadata text parsed in one format. Neither file argument is read, so every call
 * yields the same parsed tree.
 */
package app.core;

import arc.file.matching.metadata.MetadataFormatParserFactory;
import arc.file.matching.metadata.MetadataFormatParserFactory.Format;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StringMetadataSource implements MetadataFinder 
{
	private String metadata;
	private Format format;
	private boolean displayFormat2;
	
	public StringMetadataSource(final String txt, final Format format, final boolean displayFormat)
	{
		super();
		metadata = txt;
		this.format = format;
		displayFormat2 = displayFormat;
	}
	
	@Override
	public final List findMetadata(final File file, final File metadataFile)
	{
		// Nothing configured yields null rather than an empty list.
		if ((metadata == null) || (format == null))
		{
			return null;
		}
		else
		{
			final List results = new ArrayList();
			// A new parser is created and the text re-parsed on each call.
			final MetadataParser parser = MetadataFormatParserFactory.createParser(format);
			// Pull in the XML to process
			final XmlElement m = parser.parse(metadata);

			// A parse that returns null yields an empty list.
			if (m != null)
			{
				// displayFormat adds the parsed root directly; otherwise it is wrapped in a
				// raw-xml element.
				if (displayFormat2)
				{
					results.add(m);
				}
				else
				{
					// Ensures a consistent output approach
					final XmlElement xml = new XmlElement("raw-xml");
					xml.addChild(m);
					results.add(xml);
				}
			}
		
			return results;
		}
	}
}
