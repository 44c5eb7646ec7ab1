/*
 * Decides whether a file found by FileSearcher matches. With no template, the file's name must
 * fully match the regex. With a template, the regex must fully match the base file's name, and the
 * file's name must equal the template expanded from that match.
 */
package app.core;

import arc.function.ExSyntaxError;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PatternFileFilter extends FileSearcher 
{
	private Pattern pattern;
	private boolean caseSensitive2;
	private String template;

	public PatternFileFilter(final String regex, final boolean caseSensitive, final int maxDepth, final String searchPath, final boolean verbose, final MetadataReader handler, final String outputTemplate)
	{
		super(verbose);
		caseSensitive2 = caseSensitive;

		// Case sensitivity is fixed at construction for both the regex and the later name
		// comparison.
		pattern = (caseSensitive2) ? Pattern.compile(regex) : Pattern.compile(regex, Pattern.CASE_INSENSITIVE);   
		template = outputTemplate;

		setMaxDepth(maxDepth);
		setSearchPath(searchPath);
		setResultHandler(handler);
	}
	
	@Override
	public final boolean isMatch(final File file, final File baseFile) throws ExSyntaxError, InvalidNumberOfArguments
	{		
		// A null file never matches.
		if (file == null) 
		{
			return false;
		}
		else if (StringJoiner.isEmpty(template))
		{
			if (isDebug())
			{
				final String message = new StringBuilder()
					.append("\t\tComparing: '")
					.append(file.getAbsolutePath())
					.append("' to '")
					.append(pattern)
					.append("'")
					.append(caseSensitive2 ? "(Case Sensitive)" : "")
					.toString();
				System.out.println(message);
			}

			// Only the file name is tested, not its path: "IMG_12.jpg" matches "IMG_\d+\.jpg"
			// regardless of folder.
			final boolean matched = pattern.matcher(file.getName()).matches();
			
			if (isDebug() && matched)
			{
				System.out.println("Matched");
			}				
			
			return matched;
		}
		else
		{
			// Expand the template from the base file's name and compare the result with this file's name.
			boolean matched;
			final String dataAsString = baseFile.getName();
			final Matcher matcher = pattern.matcher(dataAsString);			
			
			// A base name the regex rejects means no match, and the template is never expanded.
			if (matcher.matches())
			{
				final String expanded = MetadataRule.applyTemplate(dataAsString, pattern, template);
			
				if (isDebug())
				{
					final String message = new StringBuilder()
						.append("\t\tComparing: '")
						.append(file.getName())
						.append("' with '")
						.append(expanded)
						.append("' from '")
						.append(pattern)
						.append("'")
						.append(caseSensitive2 ? "(Case Sensitive)" : "")
						.append(" with template '")
						.append(template)
						.append("' applied to '")
						.append(dataAsString)
						.append("'")
						.toString();
					System.out.println(message);
				}
				
				// Null-safe comparison, with case ignored unless the filter is case sensitive.
				matched = caseSensitive2 ? StringJoiner.equalsNullSafe(file.getName(), expanded) : StringJoiner.equalsIgnoreCaseNullSafe(file.getName(), expanded);

				if (isDebug() && matched)
				{
					System.out.println("Matched");
				}
			}
			else
			{
				matched = false;
			}
			
			return matched;
		}
	}
}
