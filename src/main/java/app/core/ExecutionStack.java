/*
 * Holds a thread's ContextEntry records as a stack and renders them newest first, with each older
 * entry prefixed by "called by:". All access to the entries goes through the instance lock.
 */
package app.core;

import java.util.Iterator;
import java.util.Stack;

public final class ExecutionStack {
  
  private Stack entries;
  
  public final synchronized int depth() {
    return entries.size();
  }

  public ExecutionStack() {
    entries = new Stack();
  }
  
  protected final synchronized void push(String name, Object value) {
    entries.push(new ContextEntry(name, value));
  }

  protected final synchronized void pop() {
    entries.pop();
  }

  /**
   * Copies the entries under the lock so formatting runs outside it; null signals an empty stack
   * and yields an empty trace.
   */
  private synchronized Stack snapshot() {
    if (entries.isEmpty()) {
      return null;
    }
    Stack copy = new Stack();
    Iterator iter = entries.iterator();
    while (iter.hasNext()) {
      copy.push(iter.next());
    }
    return copy;
  }
  
  @Override
  public final String toString() {
    StringBuffer sb = new StringBuffer(512);
    appendTrace(sb);
    return sb.toString();
  }
  
  private void appendTrace(StringBuffer sb) {
    boolean first = true;
    Stack snap = snapshot();
    if (snap == null) {
      return;
    }
    // Walking down from the top prints the newest entry first: pushing A and then B prints B, then
    // "called by: A".
    for (int i=snap.size()-1; i>=0; i--) {
      ContextEntry entry = (ContextEntry) snap.get(i);
      if (first) {
        sb.append("            ");
        first = false;
      } else {
        sb.append("\n  called by: ");
      }
      sb.append(entry.toString());
    }
  }
  
}
