package arc.pc;

import app.core.ArchiveTransform;
import arc.licence.LicencedResource;

/**
 * A worker that uses a transform to work on an input. Worker is used in a
 * producer-consumer.
 * 
 */
public interface Worker {

	/**
	 * Returns the total size of input that is being worked on.
	 */
	public abstract int size();

	/**
	 * Acquire a resource for processing.
	 */
	public ArchiveTransform acquire(LicencedResource resource);

	/**
	 * Release a resource for further processing
	 */
	public ArchiveTransform release(LicencedResource resource);

}
