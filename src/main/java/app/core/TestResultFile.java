/*
 * Creates a named output file for one test run and opens a PrintStream on it. The directory is
 * created if it is missing. Any failure, such as an unwritable path, is thrown unchecked from the
 * constructor. Two instances are equal when they point at the same file.
 */
package app.core;

import arc.utils.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public final class TestResultFile {

  public File file;
  public PrintStream out;
  public int index;
  public int totalCount;
  private File dir;
  
  public TestResultFile(File dir, Date startedAt, int index, String packageName) {
    try {
      this.dir = dir;
      if (!dir.exists()) {
        if (!dir.mkdirs()) {
          throw new Exception("Cannot create test database directory: " + dir);
        }
      }
      // The file name joins package, start-time stamp and index, as in
      // test_<package>_<stamp>_3.test; FileOutputStream truncates an existing file of that name.
      file = new File(this.dir, "test_" + packageName + "_" + DateTime.formatFileStamp(startedAt) + "_" + index + ".test");
      out = new PrintStream( new FileOutputStream( file ));
    }
    catch (Throwable x) {
      // Checked exceptions leave the constructor unwrapped through rethrow, so it declares none.
      throw rethrow(x);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof TestResultFile) {
      return this.file.equals(((TestResultFile) o).file);
    }
    else {
      return false;
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
}
