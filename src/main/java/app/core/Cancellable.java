/*
 * Declares no-argument accessors for a transformer, a parent, cache and readiness flags, a
 * modification time, three streams and a cancellation state.
 */
package app.core;

import javax.xml.transform.Transformer;

public interface Cancellable {
  Transformer getTransformer();


  Cancellable getParent();


  boolean isCached();


  long getLastModified();


  SeekableInputStream getOutput();


  boolean isReady();


  SeekableInputStream getInput();


  SeekableInputStream getResult();


  boolean isCancelled();
}
