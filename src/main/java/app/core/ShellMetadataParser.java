/*
 * Placeholder parser for shell formatted metadata; every parse call fails.
 */
package app.core;

public final class ShellMetadataParser implements MetadataParser 
{
	public ShellMetadataParser() 
	{
		super();
	}

	@Override
	public final XmlElement parse(final String data) 
	{
		// Throws the checked exception unchecked, so callers see it without a throws clause.
		throw sneakyThrow(new Exception("Shell Formatted Metadata Parser Not Implemented"));
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
