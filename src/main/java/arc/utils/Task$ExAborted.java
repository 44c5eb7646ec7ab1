package arc.utils;

import arc.exception.AbortedException;

public class Task$ExAborted extends AbortedException
{

  public Task$ExAborted(Object cancellationSource, Task task)
  {
    super(describe(cancellationSource, task));
  }
  
  private static String describe(Object cancellationSource, Task task)
  {
    String reason = "Task (id=" + task.taskId + ") explicitly aborted";
    if (cancellationSource != null) reason += " by " + cancellationSource;
    // isCounting always returns false, so the evaluating branch is always taken.
    if (task.isCounting()) reason += " :counting, total=" + task.getTotal();
    else
    {
      reason += " :evaluating, completed " + task.getCompleted();
      // Unknown (-1) and zero failure counts are left out of the message.
      if (task.getFailed() > 0) reason += " [" + task.getFailed() + " failed]";
      if (task.getTotal() > 0) reason += " of " + task.getTotal();
    }
    return reason;
  }

}
