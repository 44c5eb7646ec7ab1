/*
 * Shell command that fails the enclosing test. With exactly one reason inside a test block it
 * throws TestCmd.TestFailure carrying that reason; otherwise it raises a usage error. It never
 * returns normally.
 */
package app.core;

import arc.shell.Shell;
import arc.shell.test.TestCmd;

import java.io.PrintStream;

public final class FailCommand implements Command2 {

  public static final FailCommand instance = new FailCommand();
  
  @Override
  public final void printUsage(PrintStream ps) {
    ps.println("Indicates enclosing test has failed. Usage: 'fail reason'");
  }
  
  @Override
  public final String execute(Shell ap, String commandName, String[] args, PrintStream out) {
    try {
      if (args == null || args.length == 0 || args.length > 1) {
        throw new Exception("wrong # args: should be 'fail reason'");
      }
      else {
        if (TestCmd.testDepth() == 0) {
          throw new Exception("fail command is only used within a test command block");
        }
        else {
          throw new TestCmd.TestFailure(args[0]);
        }
      }
    }
    catch (Throwable x) {
      // Every throwable leaves through rethrow unwrapped, checked ones included; the throw keyword
      // only satisfies the compiler, since rethrow never returns.
      throw rethrow(x);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
}
