/*
 * Lists and reads the entries of a ZIP archive in order from a SeekableInputStream, using the
 * inherited position to count how many entries have been passed. Moving back is possible only when
 * the source is random access: reset then rewinds it and opens a fresh ZipInputStream.
 */
package app.core;

import arc.file.vfs.VirtualTreeVisitor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipArchiveReader extends ArchiveIterator {

  private ZipInputStream zipStream;
  private SeekableInputStream source;
  
  public ZipArchiveReader(SeekableInputStream in, int maxSpecHint) throws IOException {
    // With hint 2, a sequential input is wrapped in a TempFileArcInput, which then serves as the
    // source.
    if (maxSpecHint == 2 && !in.isRandomAccess()) {
      this.source = new TempFileArcInput(null, in);
    } else {
      this.source = in;
    } 
    this.zipStream = new ZipInputStream(new BufferedInputStream(this.source, 262144));
  }
  
  @Override
  public final boolean reset() {
    if (this.source.isRandomAccess()) {
      this.source.seek(0L);
      this.zipStream = new ZipInputStream(this.source);
      setPosition(0L);
      return true;
    } 
    return false;
  }
  
  @Override
  public final void visitEntries(VirtualTreeVisitor visitor, long startIndex, long end) {
    try {
      // For example, at position 5 with startIndex 3, the archive is rewound and three entries are
      // read past before visiting starts.
      if (startIndex < getPosition() && !reset())
        throw new Exception("Archive is not random access - cannot retrieve entry before current position."); 
      while (getPosition() < startIndex)
        readEntry(false); 
      long index;
      // end is exclusive, and the loop stops early at the archive's end. closeEntry skips each
      // entry's data; type 1 marks a directory and 2 anything else, and size is -1 when the
      // archive does not record it.
      for (index = startIndex; index < end; index++) {
        ZipEntry entry;
        if ((entry = this.zipStream.getNextEntry()) == null)
          break; 
        advance();
        this.zipStream.closeEntry();
        long size = entry.getSize();
        int type = entry.isDirectory() ? 1 : 2;
        visitor.visit(new ArchiveEntry2(index, type, entry.getName(), null, size));
      } 
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    } 
  }
  
  @Override
  public final ArchiveEntry3 readEntry(boolean peek) throws IOException {
    ZipEntry entry;
    if ((entry = this.zipStream.getNextEntry()) == null)
      if ((entry = this.zipStream.getNextEntry()) == null)
        return null;  
    advance();
    long size;
    // An unknown size (-1) gives a counting stream; a known size gives a stream limited to that
    // many bytes.
    if ((size = entry.getSize()) == -1L)
      return new ZipArchiveEntry(entry, new CountingInputStream(new StreamWrapper(this.zipStream))); 
    return new ZipArchiveEntry(entry, new SizedInputStream(new StreamWrapper(this.zipStream), size));
  }
  
  @Override
  public final void close() throws IOException {
    this.zipStream.close();
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
