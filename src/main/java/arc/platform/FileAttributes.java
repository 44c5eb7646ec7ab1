/*
 * Immutable holder of a file's create, modify and access times and its group and user ids, filled
 * by a native lookup. attributes loads the native library, then queries it by absolute path and
 * returns the instance it yields; the constructor only stores its arguments.
 */
package arc.platform;

import app.core.Platform;
import arc.utils.DateTime;

import java.io.File;

/**
 * Attributes for a file.
 *
 */
public class FileAttributes
{

public FileAttributes(DateTime createTime,DateTime modifyTime,DateTime accessTime,Object groupId,Object userId)
  {
  this.createTime = createTime;
  this.modifyTime = modifyTime;
  this.accessTime = accessTime;
  this.groupId = groupId;
  this.userId = userId;
  }

private DateTime createTime;
public DateTime createTime()
  {
  return this.createTime;
  }

private DateTime modifyTime;
public DateTime modifyTime()
  {
  return this.modifyTime;
  }

private DateTime accessTime;
public DateTime accessTime()
  {
  return this.accessTime;
  }

private Object groupId;
public Object groupId()
  {
  return this.groupId;
  }

private Object userId;
public Object userId()
  {
  return this.userId;
  }

public static FileAttributes attributes(File file)
  {
  try {
    //--- check library
    Platform.loadNativeLibrary();

    try {
      return getFileAttributes(file.getAbsolutePath());
      }
    catch(Throwable t) {
      // Failures of the native query are rewrapped with the path, exception class and message;
      // failures from loading the library pass through unwrapped.
      throw new Exception("Failed to get attributes for file '"+file.getAbsolutePath()+"': "+t.getClass()+": "+t.getMessage());
      }
    }
  catch(Throwable t) {
    throw rethrow(t);
    }
  }

private static native FileAttributes getFileAttributes(String path);

// rethrows a checked exception without declaring it
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
  throw (T) thrown;
  }

}
