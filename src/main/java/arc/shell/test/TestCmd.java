/*
 * Implements the shell's test command, which runs a script block as a named test for one or more
 * cycles and reports PASS or FAIL for each cycle. execute parses the name, options, body and
 * optional finally script, then hands them to runTestCycles. Per-thread state lets tests nest: a
 * stack of names builds qualified names, a stack of result files receives outcome lines when
 * recording, and one ReportWriter is shared by a whole nested run. The outermost test on a thread
 * creates that report and afterwards prints the summary and regression analysis, and optionally
 * mails them. A per-thread abort-on-fail flag is set for each test and restored when it ends.
 */
package arc.shell.test;

import app.core.ArgMap;
import app.core.Command2;
import app.core.ElapsedTime;
import app.core.ExecutionTimeLog;
import app.core.GrowableByteArrayOutputStream2;
import app.core.ListConverter;
import app.core.PathStack;
import app.core.RegressionConfig;
import app.core.ReportWriter;
import app.core.StopWatch;
import app.core.TestNotifier;
import app.core.TestResultFile;
import app.core.TimeUtil;
import app.core.Utils;
import arc.config.SimpleConfigParser;
import arc.config.SimpleConfigParser.Requirement;
import arc.shell.Shell;
import arc.utils.DateTime;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * Simple shell command to support the definition and execution of test cases.
 */
public final class TestCmd implements Command2
{
  /**
   * Shared instance; all test state is held in static per-thread fields, so the instance itself
   * holds none.
   */
  public static final TestCmd INSTANCE = new TestCmd();

  /** Per-thread abort-on-fail setting, so different script executions may have a different value. */
  private static ThreadLocal<Boolean> abortOnFail = new ThreadLocal<Boolean>();

  /** The names of all active and nested tests. */
  private static ThreadLocal<Stack<String>> testNameStack = new ThreadLocal<Stack<String>>();
  /** Output stack for all active and nested tests, if recording is enabled. */
  private static ThreadLocal<Stack<TestResultFile>> outputStack = new ThreadLocal<Stack<TestResultFile>>();
  /** The report shared by the outermost test and its nested tests. */
  private static ThreadLocal<ReportWriter> testRecord = new ThreadLocal<ReportWriter>();


  /**
   * Sets the abort-on-fail mode per-thread, returning the previous setting.
   */
  private static boolean setAbortOnFail(boolean abort)
  {
    // The previous value is read through isAbortOnFail, so a thread that never set it reports
    // false; runTestCycles passes this value back here in its outer finally block.
    final boolean prev = TestCmd.isAbortOnFail();
    TestCmd.abortOnFail.set(abort);
    return prev;
  }


  /**
   * Determines whether or not to abort executing further tests in this thread.
   */
  private static boolean isAbortOnFail()
  {
    final Boolean abort = TestCmd.abortOnFail.get();
    // An unset thread yields false, and execute uses this as the default when no -onfail option is
    // given, so a nested test inherits its parent's mode.
    if (abort == null) return false;
    return abort.booleanValue();
  }



  /**
   * Formats a line describing the outcome of the test case.
   *
   * @param outcome       Whether the test passed or failed.
   * @param source        The source of the test, usually the filename.
   * @param testName      The name of the test.
   * @param cycle         The current cycle, 1-orgin.
   * @param reason        Test-Level reason for failure, if any.
   * @param duration      The amount of time it took to run the test, if available.
   */
  public static String formatOutcome(TestCmd.Outcome outcome,
                                     int cycle,
                                     ElapsedTime duration,
                                     String source,
                                     String testName,
                                     String reason)
  {
    // Example: cycle 2, FAIL, source "a.tcl", test "suite.login", reason "x" gives "<now>, [2]
    // Test FAIL, source: a.tcl, test: suite.login, duration: <seconds>, reason: x".
    String out = DateTime.formatNow(true) + ", ";
    out += "[" + cycle + "] Test " + outcome;

    String moreInfo = "";
    // The ", " between source and test is added only when both are present; if neither is given,
    // moreInfo stays empty.
    if ((source != null) || (testName != null))
    {
      if (source != null) moreInfo += "source: " + source;

      if (testName != null)
      {
        if (source != null) moreInfo += ", ";
        moreInfo += "test: " + testName;
      }
    }

    if (moreInfo != null) out += ", " + moreInfo;

    if (duration != null) out += ", duration: " + duration.toSeconds();

    if (reason != null) out += ", " + reason;
    return out;
  }


  /**
   * Records a test outcome if recording is enabled.
   */
  private static void recordOutcome(TestCmd.Outcome outcome,
                                    int cycle,
                                    ElapsedTime duration,
                                    String source,
                                    String testName,
                                    String reason)
  {
    // With no stack, or an empty one, no enclosing test is recording, so nothing is written;
    // otherwise the line goes to the innermost test's current cycle file.
    final Stack<TestResultFile> stack = TestCmd.outputStack.get();
    if (stack == null) return;
    if (stack.isEmpty()) return;

    final TestResultFile out = stack.peek();

    // Passes are counted in totalCount and failures in index; the mail report prints these two as
    // "pass" and "fail" for each output file.
    switch(outcome)
    {
    case PASS: out.totalCount++; break;
    case FAIL: out.index++; break;
    default: break;
    }

    out.out.println(TestCmd.formatOutcome(outcome, cycle, duration, source, testName, reason));

  }


  /**
   * Called upon test completion to remove the current output from the stack.
   */
  private static void popOutput()
  {
    // Pops the file that runTestCycles pushed for the current cycle.
    final Stack<TestResultFile> stack = TestCmd.outputStack.get();
    if (stack == null) return;

    // Removing the thread-local once the stack is empty lets the next outermost test start from a
    // fresh stack.
    stack.pop();

    // Clean up
    if (stack.isEmpty()) outputStack.remove();
  }


  /**
   * Returns the nesting depth. 0 means no nesting.
   */
  public static int testDepth()
  {
    // runTestCycles pushes one name per running test, so inside the outermost test the depth is 1
    // and inside a test nested in it the depth is 2.
    final Stack<String> stack = TestCmd.testNameStack.get();
    if (stack == null) return 0;
    return stack.size();
  }


  /**
   * Returns the current test qualified name, including the nesting test(s), if any.
   */
  private static String currentTestName()
  {
    // Stack iterates from bottom to top, so names join from outermost to innermost; for example, a
    // stack holding suite then login gives "suite.login".
    final Stack<String> stack = TestCmd.testNameStack.get();
    if (stack == null) return "undefined";

    String out = null;
    for (String s: stack)
    {
      if (out == null)
      {
        out = s;
      }
      else
      {
        out += "." + s;
      }
    }

    return out;
  }


  /**
   * Called following test execution to dispose of its name on the test stack.
   */
  private static void popTestName()
  {
    // Paired with the push in runTestCycles and called from its finally block, so the name is
    // removed even when the cycle throws.
    final Stack<String> stack = TestCmd.testNameStack.get();
    if (stack == null) return;

    stack.pop();

    // Clean up
    if (stack.isEmpty()) testNameStack.remove();
  }


  /**
   * {@inheritDoc}
   * Prints information for this command.
   */
  @Override
  public void printUsage(PrintStream out)
  {
    // This help text describes the same syntax that execute parses, so adding an option means
    // updating both.
    out.println("Execute a test case. Test cases may be nested. Will implicitly PASS unless 'fail' command is called.");
    out.println();
    out.println("Usage: 'test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?'");
    out.println();

    out.println("Every test has a name, and nested tests will be recorded using names qualified by the parent test(s) names.");
    out.println("For clarity and traceability, test names should be unique for any given test level.");
    out.println();

    out.println("Once a test calls 'fail' no further part of that test case will execute.");
    out.println();

    out.println("Options:");
    out.println();

    out.println("   -cycles          The number of times to run the test block. Defaults to 1.");
    out.println();
    out.println("   -mail            Configuration file is specified, then results will be e-mailed to the designated recipients.");
    out.println();
    out.println("   -onfail          Determines what happens when a test fails. If 'stop', then abort further test execution, and if 'continue'");
    out.println("                    then go the next test. Defaults to 'stop'");
    out.println();
    out.println("   -record          Directory is specified, test results are recorded for regression analysis.");
    out.println();
    out.println("   -ra-average-max  The maximum number of previous execution times to average for regression comparison. Defaults to 10.");
    out.println();
    out.println("   -ra-min-delta    The miminum differnce in execution time to trigger regression reporting (smaller numbers are");
    out.println("                    considered inaccurate. Defaults to 0.01 seconds");
    out.println();
    out.println("   -ra-min-ratio    The miminum ratio in execution time to trigger regression reporting. Defaults to 0.1 (10%)");
    out.println();

    out.println("If provided, the finally block will be called if the test passes or fails. This is a good place to put cleanup");
    out.println("code.");
    out.println();

    out.println("If the -mail configuration file is specified, then results will be e-mailed to the designated recipients.");
    out.println();
    out.println("The mail configuration file has the following format:");
    out.println();
    out.println("   Lines started with # are comments");
    out.println();
    out.println("   A set of key/value pairs, one per line, of the form: key=value");
    out.println();
    out.println("   The following mail configuration (keys) are supported:");
    out.println();
    out.println("     mail.to         - A set of mail recipients, separated by semi-colons");
    out.println("     mail.from       - The return/sender address");
    out.println();
    out.println("     mail.smtp.host  - The IP/host name of a mail server");
    out.println("     mail.smtp.port  - The port number for the mail server");
    out.println("     mail.smtp.ssl   - If true, then use SSL. Defaults to false");
    out.println("     mail.smtp.tls   - If true, then use TLS. Defaults to false");
    out.println();
    out.println("     mail.user       - The user to connect, if any, to the (secure) mail server");
    out.println("     mail.password   - Password, if any, for the specified user");
    out.println();
  }


  /**
   * {@inheritDoc}
   * <p>The syntax of calling this command is:</p>
   *
   * <pre>
   * test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?
   * </pre>
   */
  @Override @SuppressWarnings("empty-statement") @SneakyThrows
  public String execute(Shell shell, String commandName, String[] args, PrintStream out)
  {
    // At least a name and a body script are required.
    if ((args == null) || (args.length < 2)) throw new Exception("Invalid number of arguments. Expected 'test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?'");

    final String HELP = "'test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?'";

    // argn walks the arguments in order: name, options beginning with '-', body script, then
    // optionally "finally" and its script.
    int argn = 0; // The rest of the args after the options

    final String name = args[argn++];

    String script;
    String regressionScript = null;

    int cycles = 1;
    // Starts from the enclosing test's mode on this thread, so -onfail is needed only to change
    // it.
    boolean abortOnFail = TestCmd.isAbortOnFail();

    File recordDir = null;

    RegressionConfig regressionConfig = null;

    TestNotifier notifier = null;

    // Option parsing stops at the first argument that does not begin with '-', and that argument
    // is taken as the body.
    while ((argn < args.length) && (args[argn].charAt(0) == '-'))
    {
      final String arg = args[argn++];
      if (arg.length() == 1) throw new RuntimeException(String.format("'-' must be followed by the option name for command '%s'.", commandName));

      final int eqn;
      // Rejects a missing '=' and an '=' at the very end; for "-cycles=" eqn is 7 and the length
      // is 8, so 7 > 6 and an exception is thrown.
      if (((eqn = arg.indexOf('=')) < 0) || (eqn > arg.length()-2)) throw new Exception("Missing value for option: expected -opt=value: " + arg);

      // For "-cycles=3", optName is "cycles" and optValue is "3"; cycles, onfail, record and mail
      // match in any case, while the ra-* names must match exactly.
      final String optName = arg.substring(1, eqn);
      final String optValue = arg.substring(eqn+1);

      if (optName.equalsIgnoreCase("cycles"))
      {
        try
        {
          // The continue inside try skips the throw below, so only a parse failure reaches it; a
          // value of 0 or less makes runTestCycles run no cycles.
          cycles = Integer.parseInt(optValue);
          continue;
        }
        catch (Throwable t) { /* Expecting this */ }
        throw new Exception("Invalid value for cycles: " + optValue + "': Usage: 'test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?" + "'");
      }

      if (optName.equalsIgnoreCase("onfail"))
      {
        if (optValue.equalsIgnoreCase("stop"))
        {
          abortOnFail = true;
        }
        else if (optValue.equalsIgnoreCase("continue"))
        {
          abortOnFail = false;
        }
        else
        {
          throw new Exception("Invalid option '" + optName + "': Usage: 'test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?" + "'");
        }
        continue;
      }

      if (optName.equalsIgnoreCase("record"))
      {
        recordDir = new File(optValue);
        // A path that does not exist is accepted. A new RegressionConfig is created here, so any
        // ra-* values given before -record are replaced with a fresh config.
        if (recordDir.exists() && recordDir.isFile()) throw new Exception("Test -record must specify a directory, not a file");

        regressionConfig = new RegressionConfig();
        continue;
      }


      if (optName.equals("ra-min-ratio"))
      {
        // ra-* options create the config on demand, so they also work without -record, as long as
        // they come after any -record option.
        if (regressionConfig == null) regressionConfig = new RegressionConfig();
        try
        {
          regressionConfig.minRatio = Double.parseDouble(optValue);
        }
        catch (Throwable t)
        {
          throw new Exception("-ra-min-ratio must be a real number, found: " + optValue);
        }

        continue;
      }

      if (optName.equals("ra-min-delta"))
      {
        if (regressionConfig == null) regressionConfig = new RegressionConfig();
        try
        {
          regressionConfig.minDelta = Double.parseDouble(optValue);
        }
        catch (Throwable t)
        {
          throw new Exception("-ra-min-delta must be a real number, found: " + optValue);
        }

        continue;
      }

      if (optName.equals("ra-average-max"))
      {
        if (regressionConfig == null) regressionConfig = new RegressionConfig();
        try
        {
          regressionConfig.window = Integer.parseInt(optValue);
        }
        catch (Throwable t)
        {
          throw new Exception("-ra-average-max must be a number, found: " + optValue);
        }

        continue;
      }

      if (optName.equalsIgnoreCase("mail"))
      {
        final File mailConfig = new File(optValue);
        // The file must exist; its keys are then parsed, with mail.to split on ';' into a list and
        // the port converted to a positive integer.
        if (!mailConfig.exists()) throw new Exception("Test -mail must specify a mail configuration file: file not found: " + mailConfig);

        notifier = new TestNotifier();
        final TestNotifier curNotifier = notifier;

        final SimpleConfigParser parser = new SimpleConfigParser();
        parser.declare("mail.to", new ListConverter(";", SimpleConfigParser.STRING_CONVERTER), Requirement.MANDATORY);
        parser.declare("mail.from", Requirement.MANDATORY);
        parser.declare("mail.smtp.host", Requirement.MANDATORY);
        parser.declare("mail.smtp.port", SimpleConfigParser.POSITIVE_INT_CONVERTER, Requirement.MANDATORY);
        parser.declare("mail.smtp.ssl", SimpleConfigParser.TCL_OBJECT_CONVERTER);
        parser.declare("mail.smtp.tls", SimpleConfigParser.TCL_OBJECT_CONVERTER);
        parser.declare("mail.user");
        parser.declare("mail.password");

        final ArgMap map = parser.load(mailConfig);

        // Read the recipients, if specified
        {
          final String recipients = "mail.to";

          @SuppressWarnings("unused")
          List to;

          final Object value = map.map.get(recipients);
          if (value != null)
          {
            to = (List) value;
          }
        }
        map.getString("mail.from");

        final String host = map.getString("mail.smtp.host");
        // The port is read from the raw map and cast to Number, which relies on the
        // POSITIVE_INT_CONVERTER declared above.
        final int port = ((Number) map.map.get("mail.smtp.port")).intValue();
        final boolean ssl = map.getBoolean("mail.smtp.ssl", Boolean.FALSE);
        final boolean tls = map.getBoolean("mail.smtp.tls", Boolean.FALSE);

        final String user = map.getString("mail.user");
        final String password = map.getString("mail.password");

        // The parsed settings are copied onto the notifier's mail account. Each -mail option
        // creates a new notifier, so the last one given is used.
        curNotifier.mailer.account.host = host;
        curNotifier.mailer.account.port = port;
        curNotifier.mailer.account.useSsl = ssl;
        curNotifier.mailer.account.startTls = tls;
        curNotifier.mailer.account.username = user;
        curNotifier.mailer.account.password = password;

        continue;
      }

      throw new Exception("Invalid option '" + optName + "': Usage: " + HELP);
    } // Next option

    // Test body
    script = args[argn++];

    // Finally block
    if (argn < args.length)
    {
      // After the body, only the word "finally" followed by exactly one script may remain; for
      // [name, body, finally, cleanup], argn is 3, which equals length-1.
      if (!args[argn++].equals("finally")) throw new Exception("Invalid number of arguments. Expected " + HELP);
      if (argn != args.length-1) throw new Exception("Invalid number of arguments. Expected " + HELP);
      regressionScript = args[argn];
    }

    String source = null;
    // The source is the path on top of the current PathStack and stays null when there is none; it
    // labels every outcome line.
    final PathStack pathStack = PathStack.current();
    if (pathStack != null) source = pathStack.getPath();


    // The command result is always null; a failure leaves this method as a TestFailure, which
    // @SneakyThrows lets through without being declared.
    TestCmd.runTestCycles(shell, out, name, source, script, regressionScript, cycles, abortOnFail, recordDir, regressionConfig, notifier);
    return null;
  }



  /**
   * Runs the test script for the specified number of cycles.
   */
  @SuppressWarnings("null")
  private static void runTestCycles(Shell shell,
                                       PrintStream out,
                                       String name,
                                       String source,
                                       String script,
                                       String scriptFinally,
                                       int cycles,
                                       boolean abortOnFail,
                                       File recordDir,
                                       RegressionConfig rac,
                                       TestNotifier notifier)
       throws TestCmd.TestFailure,
              IOException
  {
    // The previous mode is restored in the outer finally, so a nested test's -onfail does not leak
    // into the test that encloses it.
    final boolean mustRecover = TestCmd.setAbortOnFail(abortOnFail);
    try
    {
      final Date startDate = TimeUtil.currentDate();

      boolean mustClearReport = false;
      final List<TestResultFile> outputFiles;

      // The first test on a thread creates the shared report and the list of output files, and
      // owns the summary and cleanup; nested tests record into the same report, and their
      // outputFiles is null.
      ReportWriter report = TestCmd.testRecord.get();
      if (report == null)
      {
        // The report is sized with the outermost test's cycle count.
        report = new ReportWriter(cycles);
        TestCmd.testRecord.set(report);
        mustClearReport = true;
        outputFiles = new ArrayList<>();
      }
      else
        outputFiles = null;

      try
      {
        // Each cycle pushes the name, pushes a result file if recording, runs the body, records
        // the outcome, then pops both and runs the finally script.
        for (int i=0; i < cycles; i++)
        {
          // Push name on stack
          Stack<String> testNameStack = TestCmd.testNameStack.get();
          if (testNameStack == null)
          {
            testNameStack = new Stack<>();
            TestCmd.testNameStack.set(testNameStack);
          }
          testNameStack.push(name);

          if (recordDir != null)
          {
            // The qualified name already includes this test, because its name was pushed just
            // above.
            final String testName = TestCmd.currentTestName();
            final int cycle = i + 1;

            Stack<TestResultFile> outputStack = TestCmd.outputStack.get();
            if (outputStack == null)
            {
              outputStack = new Stack<>();
              TestCmd.outputStack.set(outputStack);
            }

            // One result file per cycle; only the outermost test collects files for the mail
            // report, and the contains check depends on how TestResultFile defines equality.
            final TestResultFile out1 = new TestResultFile(recordDir, startDate, cycle, testName);
            outputStack.add(out1);
            if ((outputFiles != null) && (!outputFiles.contains(out1))) outputFiles.add(out1);
          }

          try
          {
            {
              try
              {
                StopWatch stopWatch = new StopWatch();
                // The start is taken from uptime, and elapsed() measures from it for both passing
                // and failing runs.
                stopWatch.startTime = TimeUtil.uptime();
                try
                {
                  shell.eval(script);

                  final ElapsedTime duration = stopWatch.elapsed();
                  // A pass is written to the current result file, to the shared report and to the
                  // console, each with the qualified name.
                  TestCmd.recordOutcome(TestCmd.Outcome.PASS, i + 1, duration, source, TestCmd.currentTestName(), null);
                  report.record(TestCmd.Outcome.PASS, i + 1, duration, source, TestCmd.currentTestName(), null);
                  out.println(TestCmd.formatOutcome(TestCmd.Outcome.PASS, i + 1, duration, source, TestCmd.currentTestName(), null));
                }
                catch(TestCmd.TestFailure failure)
                {
                  final ElapsedTime duration = stopWatch.elapsed();
                  // A TestFailure thrown from the body is recorded, then filled in so that
                  // getMessage can format a complete line; testName receives the source, which
                  // getMessage passes in the source position.
                  TestCmd.recordOutcome(TestCmd.Outcome.FAIL, i + 1, duration, source, TestCmd.currentTestName(), failure.reason);
                  report.record(TestCmd.Outcome.FAIL, i + 1, duration, source, TestCmd.currentTestName(), failure.reason);

                  failure.cycle = i+1;
                  failure.testName = source;
                  failure.qualifiedName = TestCmd.currentTestName();
                  failure.duration = duration;

                  // In stop mode the failure is rethrown at once, which skips the remaining cycles
                  // while the finally blocks still run; otherwise the message is printed here.
                  if (TestCmd.isAbortOnFail()) throw failure;
                  out.println(failure.getMessage());

                  // Take care of recursive failures (tests executing nested tests)
                  if (TestCmd.testDepth() > 1) throw failure;
                }
                catch(Throwable t)
                {
                  // Any other throwable is recorded as a failure, with its stack trace as the
                  // reason, and is always rethrown as a TestFailure, whatever the -onfail mode.
                  final ElapsedTime duration = stopWatch.elapsed();
                  final String reason = Utils.formatStackTrace(t);

                  TestCmd.recordOutcome(TestCmd.Outcome.FAIL, i + 1, duration, source, TestCmd.currentTestName(), reason);
                  report.record(TestCmd.Outcome.FAIL, i + 1, duration, source, TestCmd.currentTestName(), reason);

                  throw new TestCmd.TestFailure(reason);
                }
              }
              finally
              {
                // Pops this cycle's result file whatever the outcome, keeping the output stack in
                // step with the name stack.
                if (recordDir != null) TestCmd.popOutput();
              }
            }
          }
          finally
          {
            // Pop name on stack
            TestCmd.popTestName();

            // The finally script runs once per cycle after the name is popped, whether the body
            // passed or failed; its errors are swallowed so they cannot replace the test's own
            // failure.
            if (scriptFinally != null)
            {
              try
              {
                shell.eval(scriptFinally);
              }
              catch(Throwable ignored)
              {
                // Failures in the finally script are ignored
              }
            }
          }
        } // for

      }
      finally
      {
        // Only the outermost test reaches this branch, and it does so even while a failure
        // propagates. The thread's report is cleared first so the next test starts fresh, then the
        // summary, the execution-time log under recordDir and the regression analysis are printed.
        if (mustClearReport)
        {
          TestCmd.testRecord.remove();
          out.println();

          report.printSummary(out, name);

          // Append report to run-time log
          final ExecutionTimeLog rtLog = new ExecutionTimeLog(recordDir, name);
          rtLog.appendReport(report, startDate);
          rtLog.load();

          out.println();
          out.println();
          rtLog.printRegressionAnalysis(out, rac);

          if (notifier != null)
          {
            // Builds the mail body in memory, inside pre tags, from the same summary and
            // regression analysis that were printed to the console.
            final GrowableByteArrayOutputStream2 buffer = new GrowableByteArrayOutputStream2();
            final PrintStream notifierOut = new PrintStream(buffer);
            notifierOut.println("<pre>");
            notifierOut.println("Test results for test: " + name);
            notifierOut.println();
            notifierOut.println("Test file: " + source);
            notifierOut.println();

            // Execution report
            report.printSummary(notifierOut, name);
            notifierOut.println();
            notifierOut.println();
            // Regression analysis
            rtLog.printRegressionAnalysis(notifierOut, rac);
            notifierOut.println();
            notifierOut.println();
            notifierOut.println("Output File(s):");
            notifierOut.println("==============");
            notifierOut.println();
            // outputFiles is non-null here because only the owner of the report reaches this
            // block; each line shows a file's pass and fail counts from recordOutcome.
            for (TestResultFile out1: outputFiles) notifierOut.println("  " + out1.file + " [pass: " + out1.totalCount + ", fail: " + out1.index + "]");

            notifierOut.println("</pre>");

            // The overall result is PASS only when the report says every recorded outcome passed;
            // the subject reads, for example, "Test smoke: FAIL".
            final TestCmd.Outcome outcome = report.allPassed() ? TestCmd.Outcome.PASS : TestCmd.Outcome.FAIL;
            notifier.sendOutcome(outcome, "Test " + name + ": " + outcome, buffer.decode());
          }

        }


      }

    }
    finally
    {
      // Restores the mode saved on entry, even when a failure propagates.
      setAbortOnFail(mustRecover);
    }
  }

    /**
     * Result of one test cycle; it selects which counter recordOutcome increments and what
     * report.allPassed reflects.
     */
    public enum Outcome
    {
      PASS, FAIL
    }

    /**
     * Thrown to abort a failed test case, which may be nested within other statements or tests.
     */
    public static class TestFailure extends Throwable
    {
      /** The current cycle number, 1-origin, when the test failed. */
      int cycle;
      /** The source of the test. */
      String testName;
      /** The fully qualified name of the test. */
      String qualifiedName;
      /** Test duration. */
      ElapsedTime duration;
      /** The reason why the test failed. */
      String reason;

      /**
       * Only the reason is set here; runTestCycles fills in the cycle, source, qualified name and
       * duration when it catches the failure.
       */
      public TestFailure(String reason)
      {
        this.reason = reason;
      }


      @Override
      public String getMessage()
      {
        // Reuses formatOutcome, passing the testName field (which holds the source) as the source
        // and qualifiedName as the test, with the reason prefixed by "reason: ".
        return TestCmd.formatOutcome(TestCmd.Outcome.FAIL, cycle, duration, testName, qualifiedName, "reason: " + reason);
      }


    }
} // TestCmd
