package app.core;

import arc.file.matching.metadata.MetadataFormatParserFactory;
import arc.function.ExSyntaxError;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Builds one result list for a file from every rule whose pattern matches. Rules are tried in list
 * order, and the output of each matching rule is appended in that order.
 */
public final class MetadataMatcher implements MetadataFinder 
{
	public List rules;
	
	@Override
	public final List findMetadata(final File matchedFile, final File baseFile) throws ExSyntaxError, InvalidNumberOfArguments
	{
		List results;
		
		// With no rules the result is null, not an empty list. When rules exist but none match,
		// the result is an empty list.
		if ((rules == null) || (rules.size() == 0))
		{
			return null;
		}
		else
		{
			Iterator iterator;
			
			results = new ArrayList();
			// Try and build up one collection of matching metadata from all the rules
			for (iterator = rules.iterator(); iterator.hasNext();)
			{
				final MetadataRule rule = (MetadataRule) iterator.next();
				// With useFileName set, the normalized path is matched; otherwise only the bare
				// file name is. The same string is then fed to the template.
				final String name = rule.useFileName ? FileUtils.getNormalizedPath(matchedFile) : matchedFile.getName();
				final Matcher matcher = rule.pattern.matcher(name); // Match against the required data source
				
				if (matcher.matches())
				{
					// Wrap the expanded template in a single root element so it parses as one XML document
					final String wrapperFormat = "<zxyabc>%s</zxyabc>";
					final String dataString = String.format(wrapperFormat, MetadataRule.applyTemplate(name, rule.pattern, rule.template));
					final MetadataParser parser = MetadataFormatParserFactory.createParser(rule.format);
					// Pull in the XML to process
					final XmlElement m = parser.parse(dataString);
					// A null parse result, or a root with no children, adds nothing for this rule.
					final List matched = (m != null && m.hasChildren()) ? m.children : null;
	
					// Only add if anything matched
					if (Utils.isNotEmpty(matched))
					{
						if (rule.unwrapped)
						{
							// Add the parsed children directly, dropping the wrapper root element.
							results.addAll(matched);
						}
						else
						{
							// Uniformly treats the output as an XML tree, not an adhoc list of items.
							final XmlElement fileXml = new XmlElement("raw-xml");
							fileXml.addChildren(matched);
							results.add(fileXml);
						}
					}
				}
			}
		}
	
		return results;
	}
}
