package arc.shell.test;

import app.core.ElapsedTime;

/**
 * Thrown to abort a failed test case, which may be nested within other statements or tests.
 */
public class TestCmd$TestFailure extends Throwable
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

  public TestCmd$TestFailure(String reason)
  {
    this.reason = reason;
  }


  @Override
  public String getMessage()
  {
    // testName holds the source and qualifiedName the dotted name, both set by runTestCycles;
    // before that, cycle is 0 and they are null.
    return TestCmd.formatOutcome(TestCmd$Outcome.FAIL, cycle, duration, testName, qualifiedName, "reason: " + reason);
  }


}
