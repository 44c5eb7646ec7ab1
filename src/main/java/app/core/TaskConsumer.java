package app.core;

import arc.export.matching.ObjectRefCompiler;

/**
 * Executes each task it is given.
 */
public final class TaskConsumer implements TaskProcessor {

    /**
     * The exporter is not stored. Every task passed to process must be a Task2.
     */
    public TaskConsumer(ObjectRefCompiler exporter) {
        super();
    }

    /* (non-Javadoc)
     * @see app.core.TaskProcessor#process(java.lang.Object)
     */
    @Override
    public void process(Object task) {
        ((Task2) task).execute();
    }
}
