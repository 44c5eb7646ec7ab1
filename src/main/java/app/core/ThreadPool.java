package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.RejectedExecutionException;

/**
 *  A ThreadPool object hands out PooledThreads to run tasks.  Idle
 *  threads are put back with release() and reused.
 */
public final
class ThreadPool
{

/**
 * push and poll both work at the head, so the most recently released thread is reused first.
 */
private static ConcurrentLinkedDeque idleThreads;
private static List allThreads;
private static int threadCount;
private static boolean shutdown;
private static long keepAliveMillis;

static
{
    idleThreads = new ConcurrentLinkedDeque();
    allThreads = new ArrayList();
    threadCount = 0;
    shutdown = false;
    // Idle threads exit after 60000 ms, i.e. 60 seconds, without a task.
    keepAliveMillis = 60000;
}

public synchronized static long
getKeepAliveMillis()
{
    return keepAliveMillis;
}

/**
 *  Takes an idle thread, or starts a new one if none is idle.
 */
private synchronized static PooledThread
obtainThread()
{
    PooledThread t;

    // New threads start at once and wait in their worker loop; reused ones get their threadLocals
    // cleared.
    if( ( t = (PooledThread) idleThreads.poll() ) == null )
    {
        t = new PooledThread();
        t.start();
        allThreads.add( t );
        threadCount++;
    }
    else
    {
        t.threadLocals.clear();
    }

    t.setName( "Unnamed" );
    return t;
}


public static PooledThread
execute( Runnable runnable )
{
    return dispatch(runnable, null, Thread.NORM_PRIORITY);
}

/**
 *  Hands the runnable to pooled threads until one accepts it.  If no
 *  native thread can be created, a RejectedExecutionException is
 *  thrown.
 */
private static PooledThread
dispatch(Runnable runnable, String name, int priority)
{
    PooledThread thread;
    try
    {
        thread = obtainThread();

        if( name != null )
        {
            thread.setName( name );
        }

        // Priority is always NORM_PRIORITY here.
        thread.setPriority( Thread.NORM_PRIORITY );

        // An idle thread may time out just before the offer; then another thread is taken until
        // one accepts.
        while( thread.worker.offer(runnable) == false )
        {
            thread = obtainThread();
            if( name != null )
            {
                thread.setName( name );
            }
            thread.setPriority( Thread.NORM_PRIORITY ); 
        }
    }
    catch( OutOfMemoryError e )
    {
        String error = e.getMessage().toLowerCase();

        // Only a failure to create a native thread becomes RejectedExecutionException; other
        // memory errors are rethrown.
        if( error.contains( "native thread" ) )
        {
            throw new RejectedExecutionException( e );
        }

        throw e;
    }

    return thread;
}

protected synchronized static void
release( PooledThread t )
{
    // Idle threads carry the name "Pooled" until handed out again.
    t.setName( "Pooled" );
    idleThreads.push( t );
}

protected synchronized static void
unregister( PooledThread t )
{
    allThreads.remove( t );
    threadCount--;
}

}
