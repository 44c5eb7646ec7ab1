/*
 * Runs native commands. A command name is resolved to a file through name translations and a
 * search path of directories, following '#!' interpreter lines. The command is then started with
 * the current environment plus JAVA_HOME, while two pumps copy its output and error streams to one
 * PrintStream. splitList, joinList and parseTranslations convert the ';'-separated strings these
 * lists are kept in. As a Command2 it also provides a shell command that evaluates a script a
 * given number of times and returns the difference between two policyTime readings.
 */
package arc.utils;

import app.core.TimeUtil;
import app.core.Command2;
import app.core.FileUtils;
import app.core.NameValuePair;
import app.core.StreamPump;
import app.core.SyncPrinter;
import app.core.ThreadPool;
import app.core.Utils;
import arc.shell.Shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides native command execute functionality
 */
public class Exec
  implements
    Command2
{
  /**
   * StringTokenizer skips empty tokens between repeated ';', so 'a;;b' gives {a, b}; no tokens at
   * all, as for '' or ';;', gives null rather than an empty array.
   */
  public static String[] splitList(String list) {
    String[] result = null;
    Vector vv = new Vector();
    StringTokenizer st = new StringTokenizer(list, ";");
    String tmp;
    while (st.hasMoreTokens()) {
      tmp = st.nextToken();
      if (tmp.length() > 0) vv.addElement(tmp);
    }
    if (vv.size() == 0) return null;
    result = new String[vv.size()];
    for (int i = 0; i < vv.size(); i++)
      result[i] = (String) vv.get(i);
    return result;
  }

  /**
   * Joins with ';' as splitList expects; an empty array yields null, not an empty string.
   */
  public static String joinList(String[] value) {
    String result = null;
    for (int i = 0; i < value.length; i++)
      if (result == null) {
        result = value[i];
      }
      else
        result = result + ";" + value[i];
    return result;
  }

  /**
   * Each entry is split at its first '=', so 'sh=/bin/bash' maps sh to /bin/bash and 'a=b=c' maps
   * a to 'b=c'. An entry without '=' aborts the whole list with an exception rethrown unchecked;
   * an empty list gives null.
   */
  public static NameValuePair[] parseTranslations(String value) {
    try {
      NameValuePair[] result = null;
      Vector vv = new Vector();
      StringTokenizer st = new StringTokenizer(value, ";");
      String tmp;
      while (st.hasMoreTokens()) {
        tmp = st.nextToken();
        if (tmp.length() > 0) vv.addElement(tmp);
      }
      if (vv.size() == 0) return null;
      result = new NameValuePair[vv.size()];
      for (int i = 0; i < vv.size(); i++) {
        tmp = (String) vv.get(i);
        int idx = tmp.indexOf('=');
        if (idx == (-1))
          throw new Exception("Invalid translation '" + value
              + "': expected specification of the form 'exe=path;exe=path'");
        NameValuePair nvp = new NameValuePair();
        nvp.name = tmp.substring(0, idx);
        nvp.value = tmp.substring(idx + 1);
        result[i] = nvp;
      }
      return result;
    }
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * cmd[0] is replaced in the caller's array by the resolved absolute path, and a script may come
   * back as a longer array led by its interpreter. Returns the child's exit code, or 1 when
   * waiting fails.
   */
  public static int exec2(
    PrintStream out,
    String[] searchPath,
    NameValuePair[] translations,
    String[] cmd,
    String[] env,
    File dir
  )
    throws ExNoSearchPath,
    ExNotFound,
    IOException
  {
    cmd = resolveExecutable(searchPath, translations, cmd);
    // With no env given, the child inherits this process's variables as KEY=VALUE strings;
    // JAVA_HOME from the java.home property is appended in either case.
    if (env == null) {
      Vector vv = new Vector();
      for (Map.Entry<String, String> e : System.getenv().entrySet())
        vv.addElement(e.getKey() + "=" + e.getValue());
      env = (String[]) vv.toArray(new String[vv.size()]);
    }
    String[] newEnv = new String[1];
    newEnv[0] = "JAVA_HOME=" + System.getProperty("java.home");
    env = Utils.concat(env, newEnv);
    Process process = Runtime.getRuntime().exec(cmd, env, dir);
    return waitForProcess(process, out);
  }

  /**
   * A cmd[0] that already exists as given is used directly. Otherwise a search path is required,
   * the translated name is looked up in each directory in order, and the first hit wins.
   */
  private static String[] resolveExecutable(
    String[] searchPath,
    NameValuePair[] translations,
    String[] cmd
  )
    throws ExNoSearchPath,
    ExNotFound,
    IOException
  {
    File exe = new File(cmd[0]);
    if (!FileUtils.exists(exe)) {
      exe = null;
      if (searchPath == null) throw new ExNoSearchPath();
      String exeName = translate(translations, cmd[0]);
      for (int i = 0; i < searchPath.length; i++) {
        File tmp = findInDirectory(searchPath[i], exeName);
        if (tmp != null) {
          exe = tmp;
          break;
        }
      }
    }
    if (exe == null) throw new ExNotFound(searchPath, cmd[0]);
    cmd[0] = exe.getAbsolutePath();
    // Only the first two bytes are read, and only while available() reports data, to test for a
    // '#!' header.
    InputStream in = new FileInputStream(exe);
    StringBuffer interp = new StringBuffer();
    try {
      char[] prefix = new char[2];
      int idx = 0;
      while (in.available() > 0) {
        prefix[idx++] = (char) in.read();
        if (idx >= 2) break;
      }
      // Files starting with "#!" run through their interpreter line. The interpreter, after
      // translation, becomes cmd[0], followed by the line's arguments and then the original
      // command. The recursion resolves that interpreter as well.
      if (idx != 2 || prefix[0] != '#' || prefix[1] != '!') return cmd;
      int b = in.read();
      while (b != -1 && b != '\n' && b != '\r') {
        interp.append((char) b);
        b = in.read();
      }
    }
    finally {
      in.close();
    }
    // Example: a script whose first line is '#!/bin/sh -e', run as {run.sh, x}, becomes {/bin/sh,
    // -e, /abs/run.sh, x}. The recursion then resolves /bin/sh and stops there unless that file
    // also starts with '#!'.
    String[] app = interp.toString().trim().split("\\s+");
    String[] newCmd = cmd;
    cmd = new String[newCmd.length + app.length];
    System.arraycopy(app, 0, cmd, 0, app.length);
    cmd[0] = translate(translations, app[0]);
    for (int i = 0; i < newCmd.length; i++)
      cmd[i + app.length] = newCmd[i];

    cmd = resolveExecutable(searchPath, translations, cmd);
    return cmd;
  }

  /**
   * Exact, case-sensitive match; the first matching entry wins, and unknown names pass through
   * unchanged.
   */
  private static String translate(
    NameValuePair[] translations,
    String name
  ) {
    if (translations == null) return name;
    for (int i = 0; i < translations.length; i++) {
      if (translations[i].name.equals(name)) return translations[i].value;
    }
    return name;
  }

  /**
   * name is first tried on its own, relative to the working directory or as an absolute path,
   * before dirPath is consulted. If dirPath/name does not exist, the first child whose name starts
   * with name plus '.' is taken, so 'tool' can match 'tool.exe'; among several matches the listing
   * order decides.
   */
  private static File findInDirectory(
    String dirPath,
    String name
  ) {
    File result = new File(name);
    if (FileUtils.exists(result)) return result;
    File dir = new File(dirPath);
    if (!dir.isDirectory()) return null;
    result = new File(dir, name);
    if (!result.exists()) {
      File t = null;
      name = name + ".";
      File[] files = FileUtils.listChildren(dir);
      if (files != null) {
        for (int i = 0; i < files.length; i++) {
          if (files[i].getName().startsWith(name)) {
            t = files[i];
            break;
          }
        }
      }
      if (t == null) return null;
      result = t;
    }
    return result;
  }

  /**
   * The child's stdin is closed at once so that it sees end of input. Its stdout and stderr are
   * drained on pool threads into one SyncPrinter, so neither pipe fills and blocks the child.
   * Waiting for both pumps after waitFor keeps late output from being lost. Any failure is printed
   * to out, when out is not null, and leaves the result at 1.
   */
  private static int waitForProcess(
    final Process child,
    final PrintStream out
  )
    throws IOException {
    int result = 1;
    child.getOutputStream().close();
    final InputStream cin = child.getInputStream();
    final InputStream cerr = child.getErrorStream();
    try {
      final SyncPrinter sp = new SyncPrinter(out);
      final StreamPump op = new StreamPump(new BufferedReader(new InputStreamReader(cin)), sp);
      final StreamPump ep = new StreamPump(new BufferedReader(new InputStreamReader(cerr)), sp);
      ThreadPool.execute(op);
      ThreadPool.execute(ep);
      result = child.waitFor();
      op.awaitFinished();
      ep.awaitFinished();
    }
    catch (Throwable t1) {
      if (out != null) t1.printStackTrace(out);
    }
    finally {
      try {
        cin.close();
      }
      catch (Throwable t3) {
      }
      try {
        cerr.close();
      }
      catch (Throwable t4) {
      }
    }
    return result;
  }

  /////////////////////////////////////////////////////////////////////////////
  // Command2 interface
  /////////////////////////////////////////////////////////////////////////////

  @Override
  public void printUsage(final PrintStream err) {
    err.println("time: ");
    err.println("\tsynopsis:");
    err
        .println("\t\tTimes the given command/script and returns the result in milli-seconds.");
    err.println();
    err.println("\tusage:");
    err.println("\t\ttime [-count <nb>] <script>");
    err.println();
    err.println("\targuments:");
    err
        .println("\t\tcount     [optional] number of times to execute.");
    err.println("\t\tscript    A Tcl script (inline) to execute.");
  }

  /**
   * Accepts either {script} or {-count, n, script}. The script is evaluated n times in the shell,
   * and the difference of two TimeUtil.policyTime readings is returned as a string; a count of 0
   * or less skips evaluation. Any error, including a failing script, is rethrown unchecked.
   */
  @Override
  public String execute(
    final Shell tcl,
    final String name,
    final String[] argv,
    final PrintStream out
  ) {
    String result;
    {
      try {
        if (argv == null || (argv.length != 1 && argv.length != 3))
          throw new Exception("Invalid usage: expected 'time [-count <nb>] <script>'");
        String script;
        int i = 1;
        if (argv.length == 3) {
          if (!argv[0].equals("-count"))
            throw new Exception("Invalid usage: expected 'time [-count <nb>] <script>'");
          String s = argv[1];
          try {
            i = Integer.parseInt(s);
          }
          catch (Throwable t1) {
            throw new Exception("Invalid usage: expected 'time [-count <nb>] <script>': count has value: "
                + s);
          }
          script = argv[2];
        }
        else
          script = argv[0];
        long start = TimeUtil.policyTime();
        for (int j = 0; j < i; j++)
          tcl.eval(script);
        long end = TimeUtil.policyTime();
        result = String.valueOf(end - start);
      }
      catch (Throwable t) {
        throw rethrow(t);
      }
    }
    return result;
  }

  // Throws a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Thrown when cmd[0] is not an existing file and no search path was given.
   */
  public static class ExNoSearchPath extends Exception {
    public ExNoSearchPath() {
      super("The executable was not found and no search path is set (EXEC_PATH)");
    }
  }

  /**
   * Thrown when no directory of the search path holds the command; the message lists the path
   * joined with ';'.
   */
  public static class ExNotFound extends Exception {
    public ExNotFound(String[] searchPath, String name) {
      super("The executable '" + name + "' was not found in the search path: " + (searchPath == null ? null : joinList(searchPath)));
    }
  }
}
