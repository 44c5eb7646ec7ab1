package app.core;

/**
 * Told by FileSystemCompiler about files it passes over: onDone for a file that no handler took,
 * onSkipped for a file it could not read.
 */
public interface CompileListener {

    void onDone();

    void onSkipped();
}
