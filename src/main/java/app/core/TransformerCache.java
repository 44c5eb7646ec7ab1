/*
 * Caches compiled XSLT Templates by name in a concurrent map and hands out a new Transformer per
 * request. Templates can be shared across threads, but Transformers should not be.
 */
package app.core;

import arc.file.matching.metadata.ExTransformerNotFound;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;

public final class TransformerCache
{
	private static Map transformers = new ConcurrentHashMap();
	private static TemplatesProvider fallbackProvider = null;
	
	public TransformerCache()
	{
		super();
	}
	 
	private static synchronized TemplatesProvider lookupProvider()
	{
		return null;
	}
     
	public static Transformer getTransformer(final String name)
	{
		try
		{
			Templates c = (Templates) transformers.get(name);
 		
			// On a cache miss, a provider is asked for a fallback Templates.
			if (c == null)
			{
				final TemplatesProvider source = TransformerCache.lookupProvider();
     		
				if (source != null)
				{
					c = source.fallback();
         		
					if (c != null)
					{
						// Only non-null results are cached, so misses are retried on later calls.
						transformers.put(name, c);
					}
				}
			}
 		
			// An unknown name throws ExTransformerNotFound unchecked.
			if (c == null)
			{
				throw new ExTransformerNotFound(name);
			}
			else
			{
				return c.newTransformer();
			}
		}
		catch (final Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
