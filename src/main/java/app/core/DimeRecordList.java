package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides a list for {@link app.core.ContentStream}
 * entries.
 * The entries are handled as a FIFO list.
 * 
 * 
 * @see app.core.ContentStream
 */


public final class DimeRecordList implements DimeIterator {

  /**
   * This list holds the actual {@link app.core.ContentStream}
   * entries.
   */
  private List parts = new ArrayList(2);

  /**
   * The index pointer, pointing to the next element that will be returned by
   * a call to {@link #next()}.
   */
  private int index = 0;

  /**
   * If the lockcount for this instance is greater than 0. Do not allow
   * it to be closed.
   */
  public int lockCount = 0;

  public DimeRecordList() {
    this(0, 0);
  }

  // the arguments are ignored
  private DimeRecordList(int index, int lockCount) {
  }

  /** Add a component DIME record to the list */
  public final void add(ContentStream packet) {
      // Appends at the end. Because next works by index, packets added during iteration are still
      // returned in FIFO order.
      parts.add(packet);
  }

  /**
   * Return an {@link java.util.Iterator} that uses
   * {@link java.lang.Object} for the value of the elements of this
   * iterator.
   * @return the {@link java.util.Iterator} of the list.
   */
  public final Iterator iterator() { return parts.iterator(); }

  /**
   * Check if there are more entries in this list.
   * This is also an implementation of
   * {@link app.core.DimeIterator#hasNext()}.
   * @return <b>true</b> if a call to {@link #next()} 
   * moves the index pointer over the list.
   */
  @Override
  public final boolean hasNext() {
    return index < parts.size() ? true : false;
  }

  /**
   * Return the next element of the list. The index pointer
   * is incremented to point to the next entry.
   * This is an implementation of {@link app.core.DimeIterator#next()}.
   * @return the {@link app.core.ContentStream} element
   * addressed by the current index pointer, or <code>null</code>.
   */
  @Override
  public final ContentStream next() {

    // Past the end this returns null instead of throwing, unlike java.util.Iterator.
    if (hasNext() != true)
      return null;

    return (ContentStream)parts.get(index++);
  }

  /**
   * Close this instance. This implements
   * {@link app.core.DimeIterator#close()}.
   * Closing is only performed if the lock count is 0.
   * Close calls the {@link app.core.ContentStream#drain()} method
   * of all the {@link app.core.ContentStream} entries, ignoring any errors.
   * If the lock count is greater than 0 then this method is a NOP.
   */
  @Override
  public final void close() {
    // While lockCount is above zero, close does nothing. The count is a public field and is not
    // changed here.
    if (lockCount > 0) return;
    // Every packet is drained, including ones already returned by next. A failure on one is
    // ignored so the rest are still drained, and the list and index are not reset.
    for (Iterator i = parts.iterator(); i.hasNext();) {
      try {
        ContentStream part = (ContentStream) i.next();
        part.drain();
      } catch (Throwable arcused) { }
    }
  }

  /**
   * Return the number of remaining elements in the list.
   * This does not touch the index pointer; it simply returns
   * the result of subtracting the index pointer from the total
   * size of the list.
   * This implements {@link app.core.DimeIterator#size()}.
   * @return the integer number of entries in the list.
   */
  @Override
  public final int size() {
    // Counts only packets not yet returned by next; iterator() still walks all of them.
    return parts.size()-index;
  }

  /**
   * DIME packet lists do not maintain the concept of the
   * "last record in the packet stream", so this method
   * does nothing.
   */
  @Override
  public final void setLast(boolean flag) {}

  /**
   * This method is what implements
   * {@link app.core.DimeIterator#isLast()} of the DimeIterator
   * interface.
   * @return <code>false</code> always.
   */
  @Override
  public final boolean isLast() {
      // Always false, whatever setLast was given.
      return false;
  }
}
