/*
 * Exits the JVM with the given status through System.exit.
 */
package app.core;

public final class ProcessControl {

  private static ExitHook hook = null;
  private static volatile boolean exiting = false;

  public static void exit(int status) {
    System.exit(status);
  }
  
}
