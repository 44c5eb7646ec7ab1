/*
 * Formats a thread's id, name, liveness, priority and, when present, its group name into one
 * bracketed string.
 */
package app.core;

import java.util.Random;

/**
 *  Builds text descriptions of threads.
 */
public final
class ThreadDescriber
{

private static String idString;

static
{
    new Random();
    idString =  null;
}

public static String
describe( Thread t )
{
    ThreadGroup g;
    String s;

    g = t.getThreadGroup();
    s = "Thread[" +
        "id="+t.getId() + ", " +
        "name=\"" + t.getName() + "\", " +
        "alive=" + t.isAlive() + ", " +
        "priority=" + t.getPriority();
    // getThreadGroup returns null once a thread has terminated, so the group is added only while
    // it exists.
    if( g != null )
    {
        s += ", group=\"" + t.getThreadGroup().getName();
    }
    s += "\"]";
    return s;
}

}
