package app.core;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *  A thread that is kept in the ThreadPool and reused for many tasks.
 */
public final
class PooledThread
       extends Thread
{

/**
 *  All live PooledThreads, whether available from the pool or not.
 */
private static List allThreads = new LinkedList();

/**
 *  Per-thread values; cleared when the thread is taken from the pool
 *  again.
 */
Map threadLocals = new HashMap();

WorkerLoop worker = null;

/**
 * Volatile so the flag set by the running thread is seen by other threads.
 */
volatile boolean running;

public
PooledThread()
{
    this.worker = new WorkerLoop( this );
    this.running = false;
    // allThreads is shared by every thread, so additions hold its lock.
    synchronized( allThreads )
    {
        allThreads.add( this );
    }
}

@Override
public final void
run()
{
    // Without a worker the thread runs as a plain Thread, still flagging running.
    if( worker == null )
    {
        running = true;
        try
        {
            super.run();
        }
        finally
        {
            running = false;
        }
    }
    else
    {
        worker.run();
    }
}


@Override public final String
toString()
{
    return ThreadDescriber.describe( this );
}

}
