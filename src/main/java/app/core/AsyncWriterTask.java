/*
 * Runnable for the writer thread; it only runs the owning stream's write loop.
 */
package app.core;

final class AsyncWriterTask
  implements Runnable
{
  private AsyncOutputStream owner;

  AsyncWriterTask(AsyncOutputStream owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run() {
    this.owner.runWriteLoop();
  }
}
