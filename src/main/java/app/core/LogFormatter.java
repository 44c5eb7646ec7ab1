/*
 * Builds single-line log text of the form "[threadId threadName],source,dd-MMM-yyyy
 * HH:mm:ss.SSS:LEVEL:message". The thread part is dropped when includeThreadName is false, and the
 * source part is dropped when source is null. log prints this line with the thread part and
 * without a source.
 */
package app.core;

import java.io.PrintStream;
import java.text.SimpleDateFormat;

public final class LogFormatter
{
    private static boolean[] levelEnabled = new boolean[]{
        true, true, true, true, true,
        true, true, true, true};
    private static String lastThreadName = null;
    private static String lastSource = null;

    public static void log(PrintStream stream, int level, String message)
    {
        stream.println(format3(level, null, message, true));
    }

    public static String format4(int level, String source, String message)
    {
        return format3(level, source, message, true);
    }

    public static String format3(int level, String source, String message, boolean includeThreadName)
    {
        StringBuffer buf = new StringBuffer(1024);
        if (includeThreadName)
        {
            Thread currentThread = Thread.currentThread();
            buf.append("[");
            buf.append(currentThread.getId());
            buf.append(" ");
            buf.append(currentThread.getName());
            buf.append("]");
            buf.append(",");
        }
        if (source != null)
        {
            buf.append(source);
            buf.append(",");
        }
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
        buf.append(formatter.format(TimeUtil.currentDate()));
        buf.append(":");
        buf.append(levelName(level));
        buf.append(":");
        buf.append(message);
        return buf.toString();
    }

    /**
     * Maps level numbers 0 to 8 to their tag. Any other value, including a negative one, gives
     * "UNKNOWN".
     */
    private static String levelName(int level)
    {
        switch (level)
        {
        case 0:
            return "AUTH";
        case 1:
            return "ERROR";
        case 2:
            return "WARN";
        case 3:
            return "INFO";
        case 4:
            return "IN";
        case 5:
            return "OUT";
        case 6:
            return "EXEC-TIME";
        case 7:
            return "NESTED";
        case 8:
            return "DEBUG";
        default:
            return "UNKNOWN";
        }
    }
}
