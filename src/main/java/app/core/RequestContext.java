/*
 * Keeps one ResultCallback2 per thread; replace returns the previous one so a caller can restore
 * it afterwards.
 */
package app.core;

public final
class RequestContext
{

private static ThreadLocal current;

static
{
    current = new ThreadLocal();
}

public static ResultCallback2
replace(ResultCallback2 next)
{
    ResultCallback2 prev = (ResultCallback2) current.get();

    current.set( next );
    return prev;
}

public static ResultCallback2
get()
{
    return (ResultCallback2) current.get();
}

public static void
clear()
{
    current.remove();
}

}
