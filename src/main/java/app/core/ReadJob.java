package app.core;

/**
 * A piece of reading handed to one of an archive reader's worker threads.
 */
public interface ReadJob {

    void run();
}
