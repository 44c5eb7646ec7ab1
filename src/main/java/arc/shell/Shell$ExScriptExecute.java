package arc.shell;

import app.core.CallStack;
import app.core.GrowableByteArrayOutputStream2;

import java.io.PrintStream;

public class Shell$ExScriptExecute
    extends Exception
{
    public Shell$ExScriptExecute(CallStack script, String cause)
    {
        super("executing script: " + script + ": " + cause);
    }

    public Shell$ExScriptExecute(CallStack script, Throwable e)
    {
        super(describe(script, e));
    }

    private static String describe(CallStack script, Throwable e)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("executing script: " + script + ": ");
        GrowableByteArrayOutputStream2 os = new GrowableByteArrayOutputStream2(1024);
        PrintStream ps = new PrintStream(os);
        e.printStackTrace(ps);
        Throwable cause = e.getCause();
        if (cause != null) {
            ps.println("Caused by:");
            cause.printStackTrace(ps);
            cause.getCause();
        }

        sb.append(os.toString());
        return sb.toString();
    }
}
