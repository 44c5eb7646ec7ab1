package app.core;

import java.io.File;

/**
 * One scenario of the test runner: the script file to source, on threadCount threads at once,
 * cycles times over.
 */
public final class ScriptTask {

	public String name;
	public File scriptFile;
	public int threadCount = 1;
	public int cycles = 1;
	public boolean verbose;
}
