/*
 * Holds one metadata rule: a compiled regex, a template, an output format and flags. applyTemplate
 * expands a template from a regex match by running a fixed sequence of steps over every capture
 * group.
 */
package app.core;

import arc.file.matching.metadata.MetadataFormatParserFactory.Format;
import arc.function.ExSyntaxError;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MetadataRule 
{
	/**
	 * Order matters: for each group, each step sees the previous step's output.
	 */
	private static final TemplateStep[] steps =
	{
		new IndexedPlaceholderReplacer(),
		new UpperCaseProcessor(),
		new LowerCaseProcessor(),
		new DateTemplateFormatter(),
		new MetadataFunctionProcessor()
	};
	Pattern pattern = null;

	private String regex;
	String template;

	Format format;
	boolean unwrapped;
	boolean useFileName;

	public MetadataRule(final String pattern, final String template, final Format format, final boolean caseSensitive, final boolean unwrapped, final boolean useFileName)
	{
		super();
		regex = pattern;
		this.template = template;
		this.format = format;
		this.unwrapped = unwrapped;
		this.useFileName = useFileName;		
			
		// The regex is compiled once here; case-insensitive unless requested otherwise.
		this.pattern = caseSensitive ? Pattern.compile(regex) : Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}
	
	/**
	 * Uses find, so a partial match is enough.
	 */
	public static String applyTemplate(final String dataAsString, final Pattern patternString, final String template) throws ExSyntaxError, InvalidNumberOfArguments
	{
		String result = template;
		final Matcher matcher = patternString.matcher(dataAsString);
	
		// If nothing is found the template is returned unchanged
		if (matcher.find())
		{
			// Group 0 is the whole match; groupCount does not include it
			for (int patternId = 0; patternId <= matcher.groupCount(); patternId++)
			{
				final String group = matcher.group(patternId);
				// Unmatched optional groups become "", and values are trimmed. With "(\w+)_(\d+)"
				// on "scan_07", the steps see group 0 "scan_07", group 1 "scan" and group 2 "07".
				final String value = group == null ? "" : group.trim();

				for (final TemplateStep step : steps)
				{
					result = step.applyStep(result, dataAsString, patternId, value);					
				}
			}
		}
	
		return result;
	}
}
