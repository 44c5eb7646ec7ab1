package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Base-64 decoding utility.
 */
public final class Base64DecodeCommand implements Command2
{
  /** Shared instance. */
  public final static Base64DecodeCommand INSTANCE = new Base64DecodeCommand();
  
  /**
   * Prints utility usage to the stream.
   * @param out output stream to write to.
   */
  @Override
  public final void printUsage( PrintStream out )
  {
    out.println("Converts a base-64 encoded string to the original string");
  }
  
  /**
   * Convert base-64 encoded string to the original string.
   * @return original (decoded) text.
   */
  @Override
  public final String execute( Shell shell, String name, String[] args, PrintStream out )
  {
    try {
      ExecutionContext.push("function", "");
      try {
        if ( args != null && args.length == 1 ) {
          String data = args[0];
          return Base64.decodeToString( data );
        }
        throw new Exception("Invalid number of arguments. Expected base64decode <string>");
      } catch ( Throwable th ) {
        String msg = ExecutionContext.dump();
        if ( msg != null )
          throw new Exception( msg, th );
        else
          throw th;
      } finally {
        ExecutionContext.pop();
      }
    } catch ( Throwable thrown ) { throw rethrow( thrown ); }
  }

  /** Throws the given throwable without wrapping it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
    throw (T) thrown;
  }
}
