/*
 * Gives each thread its own lazily created ExecutionStack, so nested work can record named values
 * and dump can render the current thread's trace; each push needs a matching pop, as the checksum
 * code does in a finally block.
 */
package app.core;

public final class ExecutionContext {


  private static ThreadLocal contexts = new ThreadLocal();
  
  public static void push(String name, Object value) {
    ExecutionStack stack = (ExecutionStack) contexts.get();
    if (stack == null) {
      stack = new ExecutionStack();
      contexts.set(stack);
    }
    if (stack.depth() == 0) {
      Thread.currentThread();
    }
    stack.push(name, value);
  }

  public static void pop() {
    ExecutionStack stack = (ExecutionStack) contexts.get();
    if (stack == null) {
      throw new AssertionError("Attempt to pop from invalid thread execution context");
    }
    stack.pop();
  }
  
  public static String dump() {
    ExecutionStack stack = (ExecutionStack) contexts.get();
    // Null means this thread never pushed; a thread that pushed and then popped everything gets an
    // empty string instead.
    if (stack == null) {
      return null;
    }
    else {
      return stack.toString();
    }
  }

}
