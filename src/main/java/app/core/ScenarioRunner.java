package app.core;

import arc.mf.client.RemoteServer;
import arc.mf.command.Execute;
import arc.shell.Shell;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each scenario against the server: per cycle, threadCount threads each log on with their own
 * session and source the script in a shell with the terminal's commands. Each run is reported as
 * passed or failed with its time; verbose scenarios also show the script's output.
 */
public final class ScenarioRunner {

	public List scenarios = new ArrayList();
	public RemoteServer remoteServer;
	public String domain;
	public String user;
	public String password;

	public final void run() {
		AtomicInteger passed = new AtomicInteger();
		AtomicInteger failed = new AtomicInteger();
		long t0 = TimeUtil.policyTime();
		for (Object o : scenarios) {
			ScriptTask task = (ScriptTask) o;
			for (int cycle = 1; cycle <= task.cycles; cycle++) {
				List<Thread> threads = new ArrayList<>();
				for (int i = 1; i <= task.threadCount; i++) {
					String label = task.name + " [cycle " + cycle + ", thread " + i + "]";
					Thread t = new Thread(() -> (runScript(task, label) ? passed : failed).incrementAndGet(), label);
					threads.add(t);
					t.start();
				}
				for (Thread t : threads) {
					try {
						t.join();
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
		}
		System.out.println("Passed: " + passed + ", failed: " + failed + ", time: "
				+ ElapsedTime.fromMillis(TimeUtil.policyTime() - t0));
	}

	private boolean runScript(ScriptTask task, String label) {
		long start = TimeUtil.policyTime();
		ServerSession2 cc = null;
		try {
			cc = remoteServer.connectSession();
			cc.logon(domain, user, password);
			PrintStream out = task.verbose ? System.out : new PrintStream(OutputStream.nullOutputStream());
			Shell shell = new Shell(out);
			Execute.startShell(shell, remoteServer, cc);
			SourceCommand.instance.execute(shell, "source", new String[] { task.scriptFile.getPath() }, out);
			// A test that failed without stopping the script still fails the run.
			if (ReportWriter.failedOnThread()) {
				throw new Exception("a test failed");
			}
			System.out.println(label + ": passed [" + ElapsedTime.fromMillis(TimeUtil.policyTime() - start) + "]");
			return true;
		} catch (Throwable t) {
			System.out.println(label + ": FAILED [" + ElapsedTime.fromMillis(TimeUtil.policyTime() - start) + "]: " + t.getMessage());
			if (task.verbose) {
				t.printStackTrace(System.out);
			}
			return false;
		} finally {
			if (cc != null) {
				cc.disconnectQuietly();
			}
		}
	}
}
