/*
 * Writes entries into a single archive stream and patches some fields after they are written. The
 * first putEntry writes the archive header, and each putEntry then writes an entry header. The
 * caller streams the entry's bytes through getOutputStream, and closeEntry checks the byte count,
 * back-fills an unknown length and appends a marker and the CRC. Entry offsets are batched into
 * index blocks, and each block's offset is patched into the slot the previous one left. The
 * constructor requires a random access stream, and finish must be called last.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ArchiveWriter3 extends ArchiveOutput 
{
	/**
	 * Shared counting stream; its written field is the archive offset used for every seek and
	 * recorded position.
	 */
	private ZipEntryOutputStream out;
	private boolean headerWritten;
	private String comment;
	private int version;
	/**
	 * Declared size of the current entry; -1 means unknown and is back-filled by closeEntry.
	 */
	private long entrySize;
	/**
	 * Offset of the current entry's length field, recorded only when its size is unknown.
	 */
	private long entryStart;
	/**
	 * Offset of the -1 slot that the next index block's start offset is patched into.
	 */
	private long indexOffset;
	private long dataStart;
	/**
	 * Buffered entry header offsets, at most 10000 before closeEntry flushes them as an index
	 * block.
	 */
	private long[] entryOffsets;
	private int entryCount;
	private boolean randomAccess;

	public ArchiveWriter3(final OutputStream compressed, int compression, final String comment, final boolean compatible) 
	{
		super();
		try
		{
			// Negative levels collapse to 0, which is also written as the version.
			if (compression <= 0)
			{
				compression = 0;
			}
			
			out = new ZipEntryOutputStream(compressed, compression);
			this.comment = comment;
			version = compression;
			// Just to flag nothing yet written to an entry
			entrySize = -1;
			headerWritten = false;
			indexOffset = -1;
			entryOffsets = new long[10000];
			entryCount = 0;
			randomAccess = out.usesZip64();
			
			// Seeking back is required, since closeEntry and writeIndex overwrite placeholders
			// written earlier.
			if (!randomAccess)
			{
				throw new Exception("Random access archive requested, but output stream does not support random access. Expected LongOutputStream");
			}
		}
		catch (final Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	@Override
	public final void putEntry(final String path, final String filename, final long entrySize)
	{
		try
		{
			if ((entrySize == -1) && !isRandomAccess()) 
			{
				throw new Exception("Example Archive Format only supports entries of a known size. Cannot add " + filename);
			}

			// The header goes out once, before the first entry, and ends with a -1 index offset
			// placeholder.
			if (headerWritten == false) 
			{
				out.writeLong(132623518077183L);
				out.writeInt(2);
				
				final SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.ENGLISH);
				out.writeString(format.format(TimeUtil.currentDate())); 

				if (comment == null) 
				{
					out.writeString(""); // comment
				} 
				else 
				{
					out.writeString(comment);				
				}
			
				out.writeInt(version);
				indexOffset = out.written;
				out.writeLong(-1); // end (index) offset
				headerWritten = true;
			}

			dataStart = out.written;
			out.writeLong(280379743338240L);
			out.writeString(filename);
			out.writeString(path);
			// This byte bypasses the counting wrapper, so written is advanced by hand to keep
			// later offsets right.
			out.out.write(0);  // reserved
			out.written += 1L;
			this.entrySize = entrySize;
			
			// -1 means unknown, so need to accommodate that
			if ((entrySize == -1) && isRandomAccess()) 
			{
				// Points at the length field about to be written, so closeEntry can replace the -1
				// with the real count.
				entryStart = out.written;
			}
			
			out.writeLong(entrySize);

			// Unknown sizes pass Long.MAX_VALUE as the stream's declared length.
			final long limit = (entrySize == -1) ? Long.MAX_VALUE : entrySize;
			
			// Start counting and checksumming the entry's data
			out.entryBytes = 0L;
			out.declaredLength = limit;
			out.crc.reset();
			
			if (out.deflater != null)
			{
				out.deflating = true;
				out.deflater.reset();
			}
		}
		catch (final Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	
	public boolean isRandomAccess() 
	{
		return randomAccess;
	}

	protected void seek(final long offset) throws IOException 
	{
		if (out.usesZip64()) 
		{
			out.setOffset(offset);
		} 
		else 
		{
			throw new IOException("Cannot seek - not a random access archive.");
		}
	}

	private void seekAndFlush(final long offset) throws IOException 
	{
		out.flush();
		seek(offset);
		out.setOffset(offset);
	}

	@Override
	public final void closeEntry() 
	{
		try
		{
			out.declaredLength = -1L;
			
			if (out.deflating)
			{
				out.deflater.finish();
				out.flushDeflater();
				out.deflating = false;
			}
			
			final long crc = out.crc.getValue();
			final long length = out.entryBytes;
			
			// A known size must match exactly: declaring 500 bytes and writing 480 throws here.
			if ((entrySize != -1) && (entrySize != length)) 
			{
				throw new Exception("Insufficient data written for archive entry. Expected " + entrySize + " byte(s), " + length + " byte(s) written");
			}

			// Update segment header to reflect the actual length of the data
			if (entrySize == -1) 
			{
				// Update the data segment header byte length field of the data segment header with the length of the actual data
				// in the stream (putEntry wrote it as unknown / -1)
				final long end = out.written;
				// Seek back to write the real length, then return to the end so the trailer
				// follows the data.
				seekAndFlush(entryStart);
				out.writeLong(length);
				seekAndFlush(end);
			}

			out.writeLong(280379743338241L);
			out.writeLong(crc);
			
			if (isRandomAccess()) 
			{
				entryOffsets[entryCount++] = dataStart;
				
				// After the 10000th entry the batch is written as an index block and counting
				// restarts, so an archive may chain several blocks.
				if (entryCount >= 10000)
				{
					writeIndex();
					entryCount = 0;
				}
			}
		}
		catch (final Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	private void writeIndex() throws IOException 
	{
		// With no buffered entries the current placeholder stays -1.
		if (entryCount == 0) 
		{
			// Nothing to write
			return;
		}

		// The new block starts at the current end, and that offset is patched into the previous
		// placeholder, either the header's or the last block's.
		final long end = out.written;
		seekAndFlush(indexOffset);
		out.writeLong(end); // end offset
		seekAndFlush(end);
		
		out.writeLong(280379743338242L);
		out.writeInt(1);
		// This block's own -1 slot becomes the placeholder that the next block patches.
		indexOffset = out.written;
		out.writeLong(-1);
		out.writeInt(entryCount);
		
		for (int i = 0; i < entryCount; i++) 
		{
			out.writeLong(entryOffsets[i]);
		}
		
		out.writeLong(280379743338243L);
	}

	@Override
	public final OutputStream getOutputStream() 
	{
		return out;
	}

	@Override
	public void finish() throws IOException 
	{
		// Flushes the remaining offsets before the -1 end marker.
		this.writeIndex();
		out.writeLong(-1); // end archive 
		out.close();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
