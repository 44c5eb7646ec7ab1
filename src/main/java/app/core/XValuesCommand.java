package app.core;

import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;

import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Shell command 'xvalues <xpath> <doc>'. It returns the values of all the nodes that xpath selects
 * as a Tcl list, so that they can be iterated with foreach.
 */
public final class XValuesCommand implements Command2 {
    public static final XValuesCommand INSTANCE = new XValuesCommand();

    @Override
    public void printUsage(PrintStream w) {
        w.println("Retrieves the values of all matching XML elements or attributes given an XML path, as a list. E.g. 'xvalues <xpath> <doc>'");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Exception {
        if (args == null || args.length != 2) {
            throw new Exception("Invalid number of arguments. Expected xvalues <path> <doc>");
        }
        Collection values = XValueCommand.parse("xvalues", args[1]).root.selectNodeSet(args[0], false);
        TclObject list = TclList.newInstance();
        if (values != null) {
            for (Iterator it = values.iterator(); it.hasNext();) {
                TclList.append(null, list, TclString.newInstance(String.valueOf(it.next())));
            }
        }
        return list.toString();
    }
}
