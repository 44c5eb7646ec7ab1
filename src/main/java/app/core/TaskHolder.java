/*
 * Holds a single Task inside a list built by ReadBuffer.singletonList.
 */
package app.core;

import arc.utils.Task;

import java.util.List;

public final class TaskHolder {

    public List tasks;

    public TaskHolder(Task t) {
        tasks = ReadBuffer.singletonList(t);
    }

}
