/*
 * Parses metadata text as XML with a strict XmlDoc. Failures are logged and yield null instead of
 * throwing.
 */
package app.core;

import arc.xml.XmlDoc;

public final class XmlMetadataParser implements MetadataParser 
{
	public XmlMetadataParser() 
	{
		super();
	}

	@Override
	public final XmlElement parse(final String dataAsString) 
	{
		XmlElement m = null;

		final XmlDoc parserAdapter = new XmlDoc();
		parserAdapter.setStrict(true, true);

		try 
		{
			m = parserAdapter.parse(dataAsString);
		} 
		catch (final Throwable e) 
		{
			// The log message quotes at most the first 60 characters: a 100-character input shows
			// 60 followed by "...".
			final StringBuilder b = new StringBuilder();
			b.append("Unable to parse FCP XML metadata");
			
			if (StringJoiner.isNotEmpty(dataAsString))
			{
				b.append(" ('");
				b.append(dataAsString.substring(0, Math.min(60, dataAsString.length())));
				
				if (60 < dataAsString.length())
				{
					b.append("...");
				}
				
				b.append("')'");
			}
			
			b.append(".");
			ErrorLog.logError(b.toString(), e);
		}

		// Null after a parse failure.
		return m;
	}
}
