/*
 * Sets POSIX permission bits on a file through the NIO "unix" attribute view. A NativeFileIo is
 * constructed when the class loads.
 */
package app.core;

import arc.file.NativeFileIo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

public final class FileModeSetter
{

   public static void setUnixMode(File file, int mode) throws IOException
   {
      java.nio.file.Path nioPath = file.toPath();
      // NOFOLLOW_LINKS applies the mode to a symbolic link itself rather than to its target; a
      // file system without the unix view makes this call throw.
      Files.setAttribute(nioPath, "unix:mode", mode, LinkOption.NOFOLLOW_LINKS);
   }

   static
   {
      new NativeFileIo();
   }

}
