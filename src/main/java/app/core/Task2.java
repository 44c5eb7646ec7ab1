package app.core;

/**
 * A unit of work that can be executed.
 */
public interface Task2 {
    
    /**
     * Runs the work. No checked exceptions are declared.
     */
    void execute();
}
