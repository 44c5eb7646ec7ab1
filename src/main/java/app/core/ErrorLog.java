/*
 * Formats a throwable's stack trace, optionally headed by a caption and a newline, and passes it
 * to LogFormatter at level 1 on standard output.
 */
package app.core;

import java.util.List;
import java.util.Vector;

/**
 * Logging of errors.
 */
public final class ErrorLog
{
    public static void logError(Throwable t)
    {
        // A null caption means the trace is emitted with no heading.
        ErrorLog.logError(null, t);
    }


    public static void logError(String caption, Throwable t)
    {
        if (Utils.isNotEmpty(messages))
            for (Object o : messages) {}
    else if (caption == null)
        emit(Utils.formatStackTrace(t));
    else
        emit(caption + ":\n" + Utils.formatStackTrace(t));
    }


    private static void emit(String message)
    {
        LogFormatter.log(System.out, 1, message);
    }


    private static List messages = new Vector();
  private static LogFormatter logger = null;
}
