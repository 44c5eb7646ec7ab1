/*
 * Reads archive entries one at a time from a seekable stream through an ArchiveReader, either in
 * sequence or by index. Setup is lazy and runs once: init, called from the constructor and again
 * before each read, builds a chunk distributor sized from the processor count, wraps it in I/O
 * statistics and opens the reader. readEntry and getEntry use the reader's table of contents, when
 * there is one, to seek straight to an entry, and otherwise scan chunks. Each chosen entry gets a
 * fresh id from addChunk, which acknowledges the previous chunk before delivering the new one.
 * close releases the current entry, then the reader, pool and statistics.
 */
package app.core;

import arc.archive.ca.impl.io.ArchiveReader;
import arc.export.matching.ConsumerService;
import arc.file.FileIoStatistics;
import arc.licence.LicencedResource;

import java.io.IOException;

public final class ArchiveArcInput extends ArchiveIterator
{
  private ArchiveReader reader;
  private FileIoStatistics statistics;
  private boolean initialized;
  ArchiveArcEntry currentEntry;
  private ChunkDistributor resourcePool;
  private boolean closed;
  private ChunkEntry lastChunk;
  private long chunkCounter;

  public ArchiveArcInput(SeekableInputStream input, boolean enabled)
  {
    this.reader = new ArchiveReader(input, 132623518077183L, 3);
    this.statistics = null;
    this.initialized = false;
    this.currentEntry = null;
    this.closed = false;

    init();
  }

  /**
   * Rewinds the reader and sets the position back to zero, reopening the reader if setup has
   * already run; returns false when the reader cannot reset.
   */
  @Override
  public final boolean reset()
  {
    if (this.reader.reset())
    {
      if (this.initialized) {
        this.reader.open();
      }
      setPosition(0L);
      return true;
    }

    return false;
  }

  @Override
  public final boolean isRandomAccess() {
    return this.reader.enabled;
  }

  @Override
  public final ArchiveEntry3 readEntry(boolean skipData)
  {
    init();

    // Reads the next chunk header without touching its data; null means no chunk is left and
    // iteration ends.
    ChunkEntry chunk = this.reader.readChunk(ArchiveReader.ChunkDataAction.NOTHING);

    if (chunk == null) {
      
      return null;
    }

    // A chunk for which isEmptyEntry holds becomes the entry directly, with an id issued from its
    // owner's id.
    if (chunk.isEmptyEntry()) {
      
      chunk.id = addChunk(chunk.owner.id);
    }
    else {
      
      // With a table of contents, the current position is looked up and the reader seeks to that
      // entry's start, so the chunk just read is replaced.
      ConsumerService.Addition table = this.reader.readTableOfContents();

      if (table != null) {
        
        ConsumerService se = table.locate(getPosition());

        if (se == null) {
          
          return null;
        }

        // The id is issued before the seek and attached to the chunk re-read at the entry's start.
        long chunkId = addChunk(se.getChunk().id);

        this.reader.seek(se.getStart());
        chunk = this.reader.readChunk(ArchiveReader.ChunkDataAction.NOTHING);

        if (chunk == null) {
          
          return null;
        }

        chunk.id = chunkId;
      }
      else {
        
        // Without a table, chunks are skipped with their data until one passes isEmptyEntry;
        // running out of chunks returns null.
        while (!chunk.isEmptyEntry()) {
          
          this.reader.skipChunkData(chunk, false);

          chunk = this.reader.readChunk(ArchiveReader.ChunkDataAction.NOTHING);

          if (chunk == null) {
            
            return null;
          }
        }

        chunk.id = addChunk(chunk.owner.id);
      }
    }

    this.currentEntry = new ArchiveArcEntry(this.reader, chunk);

    // Moves the iterator position past this entry so the next call reads the following one.
    advance();
    return this.currentEntry;
  }

  /**
   * Issues the next sequential id (the first call gives 1) and delivers a new ChunkEntry to the
   * reader, with the argument as the first ResourceEntry value. The previous chunk, if any, is
   * acknowledged before the new one is delivered.
   */
  private long addChunk(long chunkSize) {
    this.chunkCounter += 1L; long newId = this.chunkCounter;
    
    if (this.lastChunk != null) {
      
      this.reader.acknowledgeChunk(this.lastChunk);
    }
    
    this.lastChunk = new ChunkEntry(newId, new ResourceEntry(chunkSize, null, null, 0L), -1L);

    this.reader.deliverChunk(this.lastChunk);

    return newId;
  }

  /**
   * When the index equals the current position this is just readEntry; otherwise the table of
   * contents locates the entry, and without a table the superclass handles it. After a table
   * lookup the position is one past the index: getEntry(5) from position 2 seeks to entry 5's
   * start and leaves position 6.
   */
  @Override
  public final ArchiveEntry3 getEntry(long entryIndex) {
    
    init();

    if (entryIndex == getPosition()) {
      
      return readEntry(false);
    }
    ConsumerService.Addition table = this.reader.readTableOfContents();

    if (table == null) {
      
      return super.getEntry(entryIndex);
    }
    ConsumerService se = table.locate(entryIndex);

    if (se == null) {
      
      return null;
    }

    long chunkId = addChunk(se.getChunk().id);

    this.reader.seek(se.getStart());
    ChunkEntry chunk = this.reader.readChunk(ArchiveReader.ChunkDataAction.NOTHING);

    if (chunk == null) {
      
      return null;
    }

    chunk.id = chunkId; this.currentEntry = new ArchiveArcEntry(this.reader, chunk);

    setPosition(entryIndex + 1L);
    return this.currentEntry;
  }

  private void init() {
    
    if (!this.initialized) {
      
      // Pool size is twice the processor count, capped at 8 processors: 4 processors give 8, 12
      // give 16.
      int maxThreads = Runtime.getRuntime().availableProcessors();
      if (maxThreads > 8) {
        maxThreads = 8;
      }

      this.resourcePool = new ChunkDistributor(maxThreads << 1);
      this.resourcePool.register(new LicencedResourceAdapter(this));

      this.statistics = new FileIoStatistics(true);
      this.statistics.setDownstream((LicencedResource) this.resourcePool);

      // The statistics wrapper forwards downstream to the pool and is set as the reader's resource
      // before open is called.
      this.reader.resource = this.statistics;
      this.reader.open();

      this.initialized = true;
    }
  }

  /**
   * Warns about and closes an input left unclosed, swallowing any error raised while doing so.
   */
  @Override
  public final void finalize() throws Throwable {
    super.finalize();
    
    try {
      if (!this.closed) {
        
        System.err.println(new StringBuilder().append("WARNING: ArchiveArcInput was not closed: ").append(this).toString());
        close();
      }
    }
    catch (Throwable t)
    {
    }
  }

  @Override
  public final void close() throws IOException {
    
    // Repeated calls return here once the closed flag is set.
    if (this.closed) {
      return;
    }
    
    // The current entry is closed before the reader it reads from.
    if (this.currentEntry != null) {
      
      this.currentEntry.close();
    }

    this.reader.close();

    if (this.resourcePool != null) {
      
      this.resourcePool.release();
    }

    if (this.statistics != null) {
      
      this.statistics.shutdown();
    }

    this.closed = true;
  }
}
