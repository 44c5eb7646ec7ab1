/*
 * Runs units of work as tasks, with a lifecycle state, a parent/child link to the task that was
 * current on the same thread, and progress counters kept in a stack of frames. The constructor
 * assigns a unique id, puts the task in the new state and, for group tasks, enters it in a shared
 * registry; the first registration starts a background collector thread. run() moves the task from
 * new to waiting, makes it the thread's current task, then settles it as completed, aborted or
 * failed and may unregister it. The static helpers act on whichever task is current on the calling
 * thread. The progress getters read the frames down the child chain.
 */
package arc.utils;

import app.core.TimeUtil;
import app.core.Utils;
import app.core.ReadBuffer;
import app.core.TimedWaiter;
import arc.lifecycle.CanBeAborted;
import app.core.NamedSize;
import app.core.StringJoiner;
import app.core.DefaultTask;
import app.core.TaskRunner;
import app.core.Condition3;
import app.core.TaskHolder;
import app.core.Counters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import arc.exception.AbortedException;

/**
 * A task that may take some amount of time to complete.
 * In addition to general infrastructure, also provides
 * counters for tracking the progress of the task.
 */
public abstract class Task implements CanBeAborted, Runnable
{

  /*
   * Task states.
   */
  private static final int TIK_NEW             = 1;
  /**
   * The states start at 1 so that a match value of 0 in compareAndSetState can mean "any state".
   */
  private static final int TIK_WAITING         = 2;
  private static final int TIK_COMPLETED       = 3;
  private static final int TIK_ABORT_REQUESTED = 4;
  private static final int TIK_ABORTED         = 5;
  private static final int TIK_ERROR           = 6;

  /**
   * gcLoop blocks on this waiter before each sweep of the registry.
   */
  private static TimedWaiter cleanupTimer = new TimedWaiter(300000L);

  /**
   * Comes from nextId, so each instance gets a different value; it is used for equality, for the
   * registry key and in abort messages.
   */
  long             taskId;
  private String   label;
  private volatile int     state;
  private Object   payload;
  /**
   * Set only when a terminal state is entered and reset to 0 for the new state; isDue treats 0 as
   * "not finished yet".
   */
  private long     stateTimestamp = 0;
  private Throwable innerError    = null;
  private long    failureCount   = 0;
  private long     lastTime;

  /**
   * A ThreadLocal containing the current task.
   */
  private static ThreadLocal currentTask = new ThreadLocal();

  /**
   * A per-thread condition. While it is set and unsatisfied, shouldAbort reports true for every
   * task on that thread, whatever the task's own state.
   */
  private static ThreadLocal abortCheck = new ThreadLocal();

  private static long idCounter = 1;

  /**
   * Holds only tasks constructed with group set to true. The keys are the autoboxed taskId values.
   */
  private static Map tasksById = new HashMap();

  /**
   * Maps a thread id to the holder of the tasks pushed on that thread. An entry is dropped once
   * its list becomes empty.
   */
  private static Map threadStacks = new HashMap();

  private static long registeredCount = 0;

  private static long collectCount = 0;

  private static long totalCollected = 0;

  /**
   * A link to the thread (if any) that is collecting garbage.
   */
  private static Thread gcThread = null;

  private boolean aborted;

  /**
   * Set once by abortNow, so a repeated abort keeps the state it first set and only throws again.
   */
  private boolean abortRequested;

  /**
   * The parent task is the one from which this task was initiated.
   */
  private Task parent;

  /**
   * The task started from within this one, if any.
   */
  private Task child;

  /**
   * The active progress frame. Frames that beginFrame replaces are saved on frameStack and
   * restored by endFrame.
   */
  private Counters currentStats;

  /**
   * A stack for use in tracking task frames.
   */
  private Stack frameStack = new Stack();

  static
  {
    // A default task is created once when the class is initialised.
    new DefaultTask(null, 0, false);
  }

  public Task(String label, int timeoutMS, boolean group)
  {
    this.taskId = nextId();
    this.label = label;
    this.payload = null;
    lastTime = 0;
    this.aborted  = false;
    this.currentStats  = new Counters();
    // A match value of 0 makes this unconditional. It also clears stateTimestamp.
    compareAndSetState(TIK_NEW, 0);
    // Only group tasks become visible to the collector.
    if (group) register(this);
  }

  @Override
  public boolean equals(Object o)
  {
    // Two distinct instances are equal only if their ids match, which nextId keeps from happening.
    if (o instanceof Task) return (taskId == ((Task) o).taskId);
    return false;
  }

  private synchronized int getState()
  {
    return this.state;
  }

  @Override
  public String toString()
  {
    return label + " (id) " + taskId;
  }

  /**
   * With matchTo > 0 the change happens only if the current state equals matchTo. For example,
   * execute passes (WAITING, NEW), so a second run() on the same task returns false and does
   * nothing. Terminal states stamp the time that isDue later compares against. notifyAll wakes any
   * thread waiting on this task's monitor.
   */
  private synchronized boolean compareAndSetState(int newState, int matchTo)
  {
    if (matchTo > 0 && this.state != matchTo) return false;
    this.state = newState;
    switch (this.state)
    {
    case TIK_NEW:
      TimeUtil.policyTime();
      stateTimestamp = 0;
      break;
    case TIK_WAITING:
      TimeUtil.policyTime();
      break;
    case TIK_ABORTED:
    case TIK_COMPLETED:
    case TIK_ERROR:
      stateTimestamp = TimeUtil.policyTime();
      break;
    }
    notifyAll();
    return true;
  }

  public final synchronized boolean isCounting()
  {
    return false;
  }

  /**
   * Returns the task currently executing on this thread, if any.
   */
  private static Task getCurrent()
  {
    return (Task) currentTask.get();
  }

  /**
   * Check the task that is currently executing and, if appropriate,
   * attempt to abort it.<br><br>
   */
  public static void abortCurrent()
  {
    Task tik;

    if ((tik = getCurrent()) != null) tik.abortIfRequested();
  }

  /**
   * Walks from this task up through its parents and locks one node at a time, releasing it before
   * moving on, so no two task locks are ever held together. It returns true at the first node that
   * is aborted or abort-requested, or whenever the thread's abortCheck fails.
   */
  private boolean shouldAbort()
  {
    Condition3 cancellationAllowed;
    Task parent;
    Task node = this;

    while (true)
    {
      synchronized (node)
      {
        if (node.state == TIK_ABORTED
            || node.state == TIK_ABORT_REQUESTED
            || node.abortRequested
            || ((cancellationAllowed = (Condition3) abortCheck.get()) != null
                && !cancellationAllowed.isSatisfied())) return true;

        if ((parent = node.parent) == null) return false;

      }
      node = parent;
    }
  }

  private void abortIfRequested()
  {
    if (shouldAbort())
    {
      synchronized (this)
      {
        abortNow();
      }
    }
    
  }

  /**
   * The caller holds this task's lock. The method always ends by throwing ExAborted, so it never
   * returns normally.
   */
  private void abortNow()
  {
    if (!abortRequested)
    {
      abortRequested = true;
      state = TIK_ABORTED;
    }
    throw new Task.ExAborted(null, this);
  }

  @Override
  public final void run()
  {
    execute();

  }

  /**
   * Keeps the parent's single child link consistent: the old parent forgets this task before the
   * new one adopts it.
   */
  private synchronized void setParent(Task tik)
  {
    if (parent != null) parent.child = null;
    parent = tik;
    if (parent != null) parent.child = this;
  }

  /**
   * Returns false only when the task had already left the new state. Errors thrown in the body are
   * stored with setError rather than propagated.
   */
  private boolean execute()
  {
    try
    {
      if (!compareAndSetState(TIK_WAITING, TIK_NEW)) return false;
      Task previous = getCurrent();
      setParent(previous);
      try
      {
        // The previous current task was captured above, and the finally block restores it so that
        // nested tasks unwind correctly.
        currentTask.set(this);
        pushThreadTask(this);

        popThreadTask(this);
      }
      catch (Throwable err1)
      {
        setError(err1);
      }
      finally
      {
        int current = getState();
        switch (current)
        {
        case 8:
          break;
        default:
          // Maps the final state: an abort request becomes aborted, otherwise it is completed with
          // no stored error or failed with one. finishIfDue can then drop the task from the
          // registry at once.
          if (current == TIK_ABORT_REQUESTED) compareAndSetState(TIK_ABORTED, 0);
          else if (getError() == null) compareAndSetState(TIK_COMPLETED, 0);
          else compareAndSetState(TIK_ERROR, 0);
          finishIfDue(true);
        }
        currentTask.set(previous);
        // Unlinking here clears the parent's child pointer, so progress walks stop reaching this
        // task.
        setParent(null);
      }
    }
    catch (Throwable e)
    {
      setError(e);
    }
    return true;
  }

  private synchronized void setError(Throwable e)
  {
    innerError = e;
    TimeUtil.policyTime();
    // Counts every stored error, including the ones caught by the outer handler in execute.
    ++failureCount;
  }

  private synchronized Throwable getError()
  {
    return innerError;
  }

  /**
   * Attempt to calculate the total units of work in this task.
   * This value might not be available until after the task
   * has started and finished counting, or until the task
   * begins execution.
   */
  public final long getTotal()
  {
    Task tik, next;
    Counters stats;
    long total;

    // beginFrame stores the estimated total in the frame's timestamp field. The walk returns the
    // first positive estimate down the child chain; for example, 0 here and 500 in the child gives
    // 500. If no frame has one, the last value read is returned.
    tik = this;
    do
    {
      synchronized (tik)
      {
        stats = tik.getFrame();
        if ((total = stats.timestamp) > 0) return total;

        next = tik.child;
      }
    }
    while (next != null && (tik = next) != null);
    return total;
  }

  /**
   * Attempt to calculate the number of units of work already completed.
   * This value might not be available until
   * the task has begun execution.
   */
  public final long getCompleted()
  {
    Task tik, next;
    Counters stats;
    long completed;

    // Same walk as getTotal, over the size field that incrementWork adds to. The first positive
    // count wins.
    tik = this;
    do
    {
      synchronized (tik)
      {
        stats = tik.getFrame();
        if ((completed = stats.size) > 0)
          return completed;

        next = tik.child;
      }
    }
    while (next != null && (tik = next) != null);
    return completed;
  }

  /**
   * Return the total number of items that have failed in their evaluation during this task.
   *
   * @return the total number of failed items, or -1 if unknown.
   */
  public final long getFailed()
  {
    Task tik, next;
    Counters stats;
    long failed;

    tik = this;
    do
    {
      synchronized (tik)
      {
        stats = tik.getFrame();
        // Here -1 is the "unknown" marker, so any other value, 0 included, ends the walk.
        if ((failed = stats.count) != -1) return failed;

        next = tik.child;
      }
    }
    while (next != null && (tik = next) != null);
    return failed;
  }

  private static synchronized long nextId()
  {
    return idCounter++;
  }

  private static synchronized void register(Task tik)
  {
    // Runs under the class lock, so only one collector thread is ever started.
    if (gcThread == null)
    {
      (gcThread = new Thread(new TaskRunner(), "Task: GC")).start();
    }
    tasksById.put(tik.taskId, tik);
    ++registeredCount;
  }

  private static synchronized void pushThreadTask(Task tik)
  {
    Thread thisThread;
    TaskHolder currentHolder;

    thisThread = Thread.currentThread();
    if ((currentHolder = (TaskHolder) threadStacks.get(thisThread.getId())) == null)
    {
      threadStacks.put(thisThread.getId(), new TaskHolder(tik));
      return;
    }
    currentHolder.tasks.add(tik);
  }

  private static synchronized void popThreadTask(Task tik)
  {
    Thread thisThread;
    TaskHolder currentHolder;

    thisThread = Thread.currentThread();
    if ((currentHolder = (TaskHolder) threadStacks.get(thisThread.getId())) == null)
      return;

    // Removing the holder when its list empties keeps finished threads out of the map.
    if (currentHolder.tasks.remove(tik) && currentHolder.tasks.isEmpty())
      threadStacks.remove(thisThread.getId());
  }

  private static boolean unregister(Task tik)
  {
    return removeTask(tik.taskId);
  }

  private static synchronized boolean removeTask(long taskId)
  {
    if (tasksById.remove(taskId) == null) return false;
    return true;
  }

  private synchronized void beginFrame(String frameLabel, long estimatedOperations, List items)
  {
    // The replaced frame is saved so that endFrame can resume counting into it.
    if (currentStats != null) frameStack.push(currentStats);
    currentStats = new Counters();
    currentStats.items = items;
    // This estimate is what getTotal reports. beginGroup passes -1, which getTotal skips because
    // it is not positive.
    currentStats.timestamp = estimatedOperations;
    currentStats.flags = TimeUtil.policyTime();
  }

  private synchronized void endFrame()
  {

    if (currentStats == null) return;
    if (!(currentStats.flags > -1)) throw new AssertionError("Ending a task (id="
        + this.taskId + ") which has not begun.");
    TimeUtil.policyTime();

    // Restores the saved frame, if one was saved.
    if (!frameStack.isEmpty()) currentStats = (Counters) frameStack.pop();
  }

  private synchronized Counters getFrame()
  {
    if (currentStats == null) currentStats = new Counters();
    return currentStats;
  }

  private synchronized void incrementEvent(String eventGroupName, long count)
  {
    Counters stats;
    List items;
    NamedSize target = null;

    stats = getFrame();
    // Only a frame given an item list can count events. The first NamedSize whose name equals
    // eventGroupName, null-safe, receives the count, and an unmatched name is ignored.
    if (!Utils.isEmpty(items = stats.items))
    {
      for (Iterator j = items.iterator(); j.hasNext();)
      {
        if (StringJoiner.equalsNullSafe((target = (NamedSize) j.next()).name, eventGroupName)) break;

        // Clearing the target here means that finishing the loop without a match leaves it null.
        target = null;
      }
    }
    if (target == null) return;

    target.size += count;
  }

  private synchronized void incrementWork(long operationCount)
  {
    Counters stats;

    stats = getFrame();
    stats.size += operationCount;
  }

  private static synchronized List collectDue(long timestamp)
  {
    List pending = null;

    for (Iterator j = tasksById.values().iterator(); j.hasNext();)
    {
      Task tik = (Task) j.next();
      // Passing false means tasks that ended in error are not collected by the sweep. pending
      // stays null when nothing is due.
      if (tik.isDue(timestamp, false)) pending = ReadBuffer.appendItem(pending, tik);
    }
    ++collectCount;
    return pending;
  }

  private static synchronized void addCollected(long j)
  {
    totalCollected += j;
  }

  private void finishIfDue(boolean force)
  {

    long time = TimeUtil.policyTime();

    // Passing true lets a task that ended in error unregister itself right after it runs.
    if (isDue(time, true)) unregisterSelf(time);
  }

  private void unregisterSelf(long time)
  {
    unregister(this);
  }

  private synchronized boolean isDue(long time, boolean potentialAbort)
  {
    switch (state)
    {
    case TIK_COMPLETED:
    case TIK_ABORTED:
      break;
    default:
      // Completed and aborted tasks always qualify. Failed ones qualify only when potentialAbort
      // is true.
      if (!(potentialAbort && state == TIK_ERROR)) return false;
    }
    // A task qualifies only once its end is stamped and the given time is not earlier than that
    // stamp.
    if (stateTimestamp == 0 || time - stateTimestamp < 0) return false;

    return true;
  }

  public static void beginGroup(String groupLabel, long predictedSize, List items)
  {
    Task tik;

    if ((tik = (Task) currentTask.get()) == null) return;
    // Opens a new frame on the current task with -1 as the estimate and the given items for
    // countEvent to match against.
    tik.beginFrame(null, -1, items);
  }

  public static void endTask()
  {
    Task tik;

    if ((tik = (Task) currentTask.get()) == null) return;
    // Closes the current frame of the thread's task, not the task itself.
    tik.endFrame();
  }

  public static void addWork(long size)
  {
    Task tik = (Task) currentTask.get();

    if (tik != null) tik.incrementWork(size);
  }

  /**
   * Notes that an event has occurred (for certain special events).
   */
  public static void countEvent(String eventGroupName, long count)
  {
    Task tik = (Task) currentTask.get();

    if (tik != null) tik.incrementEvent(eventGroupName, count);
  }

  public static void gcLoop()
  {
    List toUnregister;
    long now;
    long removeCount;

    for (;;)
    {
      cleanupTimer.await();
      // A sweep that finds nothing due goes straight back to waiting.
      if ((toUnregister = collectDue(now = TimeUtil.policyTime())) == null) continue;

      removeCount = 0;
      for (Iterator i = toUnregister.iterator(); i.hasNext();)
      {
        Task tik = (Task) i.next();
        // Each due task leaves the registry, and the number removed is added to the running total.
        tik.unregisterSelf(now);
        ++removeCount;
      }
      addCollected(removeCount);
    }
  }

    /**
     * The message reports the progress at the moment of the abort. For example, a task with id 7,
     * 40 completed, 0 failed and a total of 100 yields "Task (id=7) explicitly aborted
     * :evaluating, completed 40 of 100".
     */
    public static class ExAborted extends AbortedException
    {

      public ExAborted(Object cancellationSource, Task task)
      {
        super(describe(cancellationSource, task));
      }
  
      private static String describe(Object cancellationSource, Task task)
      {
        String reason = "Task (id=" + task.taskId + ") explicitly aborted";
        if (cancellationSource != null) reason += " by " + cancellationSource;
        if (task.isCounting()) reason += " :counting, total=" + task.getTotal();
        else
        {
          reason += " :evaluating, completed " + task.getCompleted();
          if (task.getFailed() > 0) reason += " [" + task.getFailed() + " failed]";
          if (task.getTotal() > 0) reason += " of " + task.getTotal();
        }
        return reason;
      }

    }
}
