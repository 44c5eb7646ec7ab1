package app.core;

import arc.shell.test.TestCmd;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The outcomes of an outermost test and its nested tests over all cycles. printSummary counts them
 * and lists the failures; write appends them to the execution time log in the form that
 * ExecutionTimeLog.load reads back: "outcome, time, name, seconds", one line per outcome.
 */
public final class ReportWriter {

    private final int cycles;
    private final List outcomes = new ArrayList();
    private int failures;
    /** Set on a thread whose tests recorded a FAIL; read by the runner of whole scripts (--app test). */
    private static final ThreadLocal<Boolean> failedOnThread = new ThreadLocal<>();

    public ReportWriter(int cycles) {
        this.cycles = cycles;
    }

    public final void record(TestCmd.Outcome outcome, int cycle, ElapsedTime duration, String source, String testName, String reason) {
        outcomes.add(new Object[] { outcome, cycle, duration, source, testName, reason });
        if (outcome == TestCmd.Outcome.FAIL) {
            failures++;
            failedOnThread.set(Boolean.TRUE);
        }
    }

    public final boolean allPassed() {
        return failures == 0;
    }

    /**
     * Whether a test on this thread recorded a FAIL since the last call.
     */
    public static boolean failedOnThread() {
        boolean failed = failedOnThread.get() != null;
        failedOnThread.remove();
        return failed;
    }

    public final void printSummary(PrintStream out, String name) {
        out.println("Test summary: " + name + ": cycles: " + cycles + ", pass: " + (outcomes.size() - failures) + ", fail: " + failures);
        for (int i = 0; i < outcomes.size(); i++) {
            Object[] o = (Object[]) outcomes.get(i);
            if (o[0] == TestCmd.Outcome.FAIL) {
                out.println("  " + TestCmd.formatOutcome((TestCmd.Outcome) o[0], (Integer) o[1], (ElapsedTime) o[2], (String) o[3], (String) o[4], (String) o[5]));
            }
        }
    }

    public final void write(PrintStream ps, Date date) {
        for (int i = 0; i < outcomes.size(); i++) {
            Object[] o = (Object[]) outcomes.get(i);
            double seconds = o[2] == null ? 0 : ((ElapsedTime) o[2]).toSeconds();
            ps.println(o[0] + ", " + date.getTime() + ", " + o[4] + ", " + seconds);
        }
    }
}
