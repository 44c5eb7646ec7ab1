package arc.lifecycle;

/**
 * Marks work that can be aborted while it runs (see arc.utils.Task).
 */
public interface CanBeAborted {
}
