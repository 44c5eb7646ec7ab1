/*
 * Runs tasks handed over by offer on its parent PooledThread, waiting up to the pool's keep-alive
 * time between them. After each task the thread returns itself to the idle list. When a wait times
 * out, the worker marks itself timed out, unregisters and ends its loop. offer and awaitTask
 * synchronize on this object, so a task is either accepted before the timeout is marked or
 * refused, and the pool then tries another thread.
 */
package app.core;

final
class WorkerLoop
      implements Runnable
{

private Runnable runnable;

private PooledThread parent;

private boolean timedOut;

public
WorkerLoop( PooledThread parent )
{
    this.runnable = null;
    this.timedOut = false;
    this.parent = parent;
}

/**
 *  Hands off a Runnable to the worker.  Returns false if the worker
 *  has already timed out.
 */
public final synchronized boolean
offer( Runnable runnable )
{
    if( timedOut == true )
    {
        return false;
    }
    this.runnable = runnable;
    this.notify();
    return true;
}

@Override
public final void
run()
{
    Runnable r;
    ThreadHook threadHook = null;

    while( ( r = awaitTask(ThreadPool.getKeepAliveMillis()) ) != null )
    {
        if( threadHook != null )
            ;
        
        parent.running = true;
        try
        {
            r.run();
        }
        finally
        {
            parent.running = false;
        }

        if( threadHook != null )
        {
        }

        // Runs after every task, so the thread becomes idle again even if the task threw.
        ThreadPool.release( parent );
    }

    ThreadPool.unregister( parent );
}

/**
 *  Returns null if timed out.
 */
private synchronized Runnable
awaitTask(long timeout)
{
    Runnable r;

    long start = TimeUtil.policyTime();

    while( runnable == null )
    {
        try
        {
            this.wait( timeout );
        }
        catch( Throwable e )
        {
        }

        if( timedOut == true )
        {
            return null;
        }

        if( runnable != null )
        {
            break;
        }

        // A wakeup with no task before the keep-alive elapses waits again with the full timeout,
        // not the time remaining.
        if( TimeUtil.policyTime() - start >= timeout )
        {
            timedOut = true;
            return null;
        }
    }
    r = runnable;
    // Clearing the slot makes the next awaitTask block until a new task is offered.
    runnable = null;
    return r;
}

}
