/*
 * Passes objects between threads in first-in, first-out order: put appends and wakes one waiting
 * thread, and take blocks until an item is present.
 */
package app.core;

import java.util.LinkedList;

/**
 * A thread-safe unbounded blocking queue.
 * 
 */
public final class BlockingQueue2 {

  private LinkedList items = new LinkedList();
  
  public BlockingQueue2() {
    
  }
  
  public final synchronized void put(Object elem) {
    this.items.add(elem);
    notify();
  }
  
  public final synchronized Object take() {
    // The loop re-checks emptiness after every wake-up, and any exception from wait, interruption
    // included, is ignored so the call keeps waiting.
    while (this.items.isEmpty()) {
      try {
        wait();
      }
      catch (Throwable x) {
        //ignore
      }
    }
    return this.items.removeFirst();
  }  
}
