/*
 * Writes archive entries through a chain of stages. Each entry's bytes go into an
 * EntryOutputStream whose downstream is a FileIoStatistics object, which forwards to an
 * EntryWriterPool attached to the underlying ArchiveWriter. The archive is started lazily by the
 * first putEntry, and putting a new entry closes the previous one, so at most one entry is open at
 * a time. finish() shuts the statistics stage down first, then either clears the pooled writers
 * after a failure or completes the active one, and finally finishes and closes the archive.
 */
package app.core;

import arc.file.FileIoStatistics;
import arc.licence.LicencedResource;

import java.io.IOException;
import java.io.OutputStream;

public final
class ArchiveWriter4
    extends ArchiveOutput
{

/**
 *  Whether the archive has been started.  It is started when the
 *  first entry is put.
 */
private boolean started;

private ArchiveWriter archive;
private EntryWriterPool pool;
private EntryOutputStream currentEntry;
private long nextEntryId;

private int bufferSize;
private FileIoStatistics statistics;

public
ArchiveWriter4( OutputStream ostream, int compress, boolean useCache )
{
    this( ostream, compress, null, true, -1 );
}

private
ArchiveWriter4( OutputStream ostream, int compress, String comment,
               boolean closeOnFinish, int compressionLevel )
{
    archive = new ArchiveWriter(ostream, closeOnFinish);
    archive.setComment( null );
    int procs = Runtime.getRuntime().availableProcessors();

    // Caps workers at eight and sizes the pool at twice that: 12 processors give 8 workers and a
    // pool of 16, while 4 processors give 4 and 8.
    int workers = (procs<=8) ? procs : 8;
    pool = new EntryWriterPool( workers<<1 );
    pool.attach( archive );

    statistics = new FileIoStatistics( false );
    // A compress value of 0 selects NoCompression; any other value is passed to SnapshotTool
    // unchanged.
    if( compress == 0 )
    {
        statistics.setDefaultWorker( NoCompression.INSTANCE );
    }
    else
    {
        statistics.setDefaultWorker( new SnapshotTool(compress) );
    }
    statistics.setMaxConcurrent( workers );
    // The cast needs the pool to be a LicencedResource at run time, or a ClassCastException is
    // thrown here.
    statistics.setDownstream( (LicencedResource) pool );

    started = false;
    currentEntry = null;
    bufferSize = 64 * 1024;
    nextEntryId = 1L;
}




@Override
public final void
putEntry( String mimeType, String resourceName, long length 
            )
    throws IOException

{
    // Starting only on the first entry means an archive that never gets an entry is never started.
    if( started == false )
    {
        archive.start2();
        started = true;
    }

    if( currentEntry != null )
    {
        currentEntry.close();
        currentEntry = null;
    }

    MimeTypeImpl _mimeType =
     mimeType == null ? null : new MimeTypeImpl(mimeType);

    // The mime type //DIRECTORY// marks a directory entry through the extra true argument; the
    // marker is still stored as the entry's mime type.
    if( StringJoiner.equalsNullSafe("//DIRECTORY//", mimeType) )
    {
        ResourceEntry entryInfo = new ResourceEntry(allocateEntryId(), _mimeType, resourceName, length, true);
        currentEntry = new EntryOutputStream( entryInfo, bufferSize );
        currentEntry.downstream = statistics;
    }
    else
    {
        ResourceEntry entryInfo = new ResourceEntry(allocateEntryId(), _mimeType, resourceName, length);
        currentEntry = new EntryOutputStream( entryInfo, bufferSize );
        currentEntry.downstream = statistics;
    }
}

private long allocateEntryId()
{
    // Post-increment, so the first entry gets id 1 and the next gets 2.
    return nextEntryId++;
}

/**
 *  Returns the stream of the current entry, or null if there is none.
 */
@Override
public final OutputStream
getOutputStream()
{
    return currentEntry;
}

@Override
public final void
closeEntry()
    throws IOException
{
    // With no open entry this returns at once, so calling it twice is harmless.
    if( currentEntry == null )
    {
        return;
    }
    
    currentEntry.close();
    long renamed=currentEntry.entryId;
    currentEntry = null;
}

@Override
public final void
finish()
  throws IOException
{
    statistics.shutdown();
    if( statistics.hasFailed() )
    {
        pool.clearAll();
    }
    else
    {
        EntryWriterPool writerPool = pool;
        EntryWriter writer;
        // Only the writer under the active key is finished; any other writers are dropped by the
        // clear below.
        if( writerPool.activeKey != null &&
            ( writer = (EntryWriter) writerPool.writers.get( writerPool.activeKey ) ) != null )
        {
            writerPool.finishWriter( writer, null );
        }
        writerPool.writers.clear();
        writerPool.activeKey = null;
    }

    // archive is set to null in the finally block, so a second finish() stops here without
    // finishing the archive again.
    if( archive == null )
    {
        return;
    }
    try
    {
        archive.finish();
        archive.close();
    }
    catch( Throwable e )
    {
        // Errors from finishing or closing are swallowed when the statistics stage has already
        // failed, and rethrown otherwise.
        if( ! statistics.hasFailed() )
        {
            throw e;
        }
    }
    finally
    {
        archive = null;
    }
}

}
