/*
 * A shell command that prints each key and value from VersionInfo, one pair per line with the
 * values aligned in a column, followed by a blank line; its usage text is listed under the name
 * version.
 */
package arc.utils;

import app.core.Command2;
import arc.shell.Shell;
import app.core.VersionInfo;

import java.io.PrintStream;
import java.util.Iterator;

public class ThreadDump implements Command2
{
  
  @Override
  public void printUsage(PrintStream ps)
  {
    ps.println("help: version");
    ps.println("\tsynopsis:");
    ps.println("\t\tDisplay information about the version of this aterm.");
    ps.println();
  }
  
  @Override
  public String execute(Shell shell, String commandName, String[] args, PrintStream ps)
  {
    VersionInfo version = VersionInfo.get();
    Iterator keys = version.keys().iterator();    
    while (keys.hasNext())
    {
      String prefix = "";
      String key = (String) keys.next();
      String value = version.value(key);
      StringBuilder sb = new StringBuilder().append(prefix);
      
      // Pads each key plus a space to at least 32 characters. For example, "build" becomes 32
      // characters before its value, while a key of 31 or more characters gets just the one space.
      int minWidth = 32;

      int n = sb.length();
      // A null key prints as an empty name.
      sb.append(key != null ? key : "").append(" ");
      while (sb.length() < n + minWidth) sb.append(" ");
      sb.append(value);      
      ps.println(sb.toString());
    }
    ps.println();
    return "";
  }

}
