/*
 * Implements a shell command that rejects any arguments, then prints and returns the session's
 * current path, or its namespace when no path is set.
 */
package arc.styling;

import arc.mf.aterm.Vfs;
import app.core.Command2;
import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.PrintStream;

public
class StyleEnums implements Command2
{
private Vfs session;

public
StyleEnums(Vfs session)
{
this.session = session;
}

@Override
public void printUsage(PrintStream printStream)
{
	printStream.println("pwd: ");
	printStream.println("\tsynopsis:");
	printStream.println("\t\tPrints the current namespace/directory and collection is set.");
	printStream.println();
}

// Prints the current path, or the namespace when no path is set
@Override
@SneakyThrows
public
String execute(Shell shell, String commandName, String[] arguments, PrintStream printStream)
{
// A null or empty array passes; any argument throws a checked Exception, which SneakyThrows lets
// escape undeclared.
if (arguments != null && arguments.length>0)
	throw new Exception("Invalid usage: expected 'pwd'");

String path = session.getPath();
// The assignment makes the printed namespace the return value too.
if (path == null) { printStream.println(path = session.namespace); }
else { printStream.println(path); }
return path;
}

}
