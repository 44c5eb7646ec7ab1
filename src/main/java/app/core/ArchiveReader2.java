/*
 * Reads a version 2 archive as a sequence of entries from a seekable stream. readHeader parses the
 * header into the public fields and builds the EntryReader that every later read goes through.
 * readEntry walks forward marker by marker and returns each entry as a size-limited stream, while
 * getEntry jumps to an entry by following a chain of offset tables when seeking is possible. One
 * current entry is kept, and its unread data is skipped before the next entry is read; any seek
 * clears it.
 */
package app.core;

import arc.xml.XmlDoc;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class ArchiveReader2 extends ArchiveIterator {
	private SeekableInputStream input;
	private EntryReader entryReader;
	/**
	 * True when the stream can be rewound; reset refuses to run otherwise.
	 */
	private boolean indexed;
	/**
	 * Offset of the first offset table as read from the header; -1 means there is none, which
	 * turns off random access.
	 */
	private long ratOffset;
	/**
	 * Set only when a non-seekable stream was wrapped in TempFileArcInput; reset passes it to
	 * readHeader so the header is reread without the magic number and version.
	 */
	private boolean noMagic;
	/**
	 * Entry number of the first entry covered by entryOffsets, cached by getEntry; -1 means
	 * nothing is cached.
	 */
	private long ratBase;
	private long[] entryOffsets;
	/**
	 * Count of entries returned so far; it is incremented before an entry is read, so error
	 * messages use the number of the entry being read.
	 */
	private long entryIndex;
	/**
	 * Entry last returned, whose unread content readEntry skips before moving on; null after a
	 * header read or any seek.
	 */
	private TarEntry currentEntry;
	public int version;
	public int entryCount;
	public String archiveName;
	public String archiveComment;
	
	public ArchiveReader2(SeekableInputStream seekableinputstream) {
		this(seekableinputstream, false);
	}
	
	/**
	 * Expects the stream to begin with the magic number and version; a seekable stream is marked
	 * as resettable.
	 */
	private ArchiveReader2(SeekableInputStream seekableinputstream, boolean readingParts) {
		input = seekableinputstream;
		ratBase = -1L;
		entryOffsets = null;
		if(input.isRandomAccess())
			indexed = true;
		readHeader(input, false);
	}
	
	/**
	 * With arcVersion 2, a non-seekable stream is wrapped in TempFileArcInput so that reset and
	 * getEntry can still seek. Other versions use the stream as given and can be reset only when
	 * it is seekable. In both cases the header is read without a magic number and version.
	 */
	public ArchiveReader2(SeekableInputStream seekableinputstream, int arcVersion, boolean readingParts) throws IOException {
		if(arcVersion == 2) {
			if(seekableinputstream.isRandomAccess())
				input = seekableinputstream;
			else {
				input = new TempFileArcInput(null, seekableinputstream);
				noMagic = true;
			}
			indexed = true;
		} else {
			input = seekableinputstream;
			indexed = input.isRandomAccess();
		}
		ratBase = -1L;
		entryOffsets = null;
		readHeader(input, true);
	}
	
	/**
	 * Parses the archive comment as XML and returns its root, or null when the header had no
	 * comment.
	 */
	public final XmlElement parseMetadata()
			throws XmlDoc.ExParseError, ParserConfigurationException, SAXException {
		if(archiveComment == null)
			return null;
		else {
			XmlDoc xmldoc = new XmlDoc();
			xmldoc.parse(new StringReader(archiveComment));
			return xmldoc.root;
		}
	}
	
	@Override
	public final boolean isRandomAccess() {
		// Seeking by entry number needs an offset table, so this is true only when the header gave
		// an offset other than -1.
		return ratOffset != -1L;
	}
	
	@Override
	public final boolean reset() {
		if(!indexed)
			return false;
		else {
			// Rereading the header from offset 0 also recreates the EntryReader and clears
			// entryIndex and currentEntry, so the next readEntry returns the first entry again.
			input.seek(0L);
			readHeader(input, noMagic);
			return true;
		}
	}
	
	@Override
	public final long getPosition() {
		return entryIndex;
	}
	
	@Override
	public final ArchiveEntry3 readEntry(boolean flag) {
		try {
			boolean crcPresent = true;
			long crc = 0L;
			// Draining the previous entry's data leaves the reader at the markers that follow it;
			// when a checksum is kept, its running value is taken here so it can be compared
			// against the stored one.
			if(currentEntry != null) {
				// Skip over remaining data.
				currentEntry.content.skipAll();
				
				crcPresent = entryReader.checksum != null;
				if(crcPresent)
				    crc = entryReader.readCrc();
			}

			boolean nextEntry = true;
			while(nextEntry) {
				long l3;
				
				// Markers are read until the entry marker. -1 ends the archive and returns null.
				// One marker carries a stored checksum that must equal the computed one, another
				// starts an offset table that skipRat passes over, and any other value means
				// corruption.
				if((l3 = entryReader.readLong()) == -1L)
					return null;
				if(l3 == 280379743338241L) {
					long l4 = entryReader.readLong();
					if(crcPresent && crc != l4)
						throw new Exception((new StringBuilder()).append("Archive is corrupt at entry number ").append(entryIndex).append(": invalid CRC value. Expected ").append(l4).append(" found: ").append(crc).toString());					
				} else if(l3 == 280379743338240L) {
					// entry marker
					nextEntry = false;
				} else if(l3 == 280379743338242L)
					skipRat();
				else
					throw new Exception((new StringBuilder()).append("Archive is corrupt at entry number ").append(entryIndex).append(": invalid entry type: ").append(l3).toString());
			}
			
			entryIndex++;

			// Read the entry.
			String name = entryReader.readString();
			String link = entryReader.readString();
			// One byte follows the two strings; any non-zero value sets the entry's flag.
			entryReader.source.readFully(entryReader.buffer, 0, 1, true);
			boolean flag1 = entryReader.buffer[0] != 0;
			long l5 = entryReader.readLong();
			if(l5 == -1L) 
				throw new Exception((new StringBuilder()).append("Archive contains an undefined length (-1) for entry: ").append(entryIndex).append(" name=").append(name).toString());
			// Start the new entry: reset the counters and checksums.
			entryReader.bytesRead = 0L;
			entryReader.limit = l5;
			if(entryReader.checksum != null)
				entryReader.checksum.reset();
			if(entryReader.digest != null)
				entryReader.digest.reset();
			// The content stream stops after l5 bytes, so callers cannot read into the next
			// entry's markers.
			SizedInputStream bbs = new SizedInputStream(entryReader, l5);
			bbs.setName(link);
			
			currentEntry = new TarEntry(name, link, flag1, new StreamWrapper(bbs), l5);
			return currentEntry;
		} catch(Throwable err) {
			throw rethrow(err);
		}
	}
	
	/**
	 * Consumes an offset table during sequential reading, using the same layout getEntry reads: an
	 * int, the next table's offset, a count, that many offsets, then a closing marker that must be
	 * present.
	 */
	private void skipRat() {
		try {
			entryReader.readInt();
			entryReader.readLong();
			int i = entryReader.readInt();
			for(int j = 0; j < i; j++)
				entryReader.readLong();

			long l = entryReader.readLong();
			if(l != 280379743338243L) 
				throw new Exception("Archive is corrupt - missing end of RAT entry.");
			else
				return;
		} catch(Throwable err) {
			throw rethrow(err);
		}
	}
	
	@Override
	public final ArchiveEntry3 getEntry(long l) {
		try {		
			// Unless the header gave a table offset and the stream can be rewound, the base
			// class's getEntry is used instead.
			if(isRandomAccess() && indexed) {
				// Jump directly to the position of the specified entry.
				long offset;
				// Fast path: when the table cached by an earlier call covers entry l, seek
				// straight to its offset. For example, with ratBase 100 and 100 cached offsets,
				// entry 160 uses entryOffsets[60].
				if(entryOffsets != null && ratBase != -1L && (l - ratBase) > 0L && (l - ratBase) < entryOffsets.length) {
					offset = entryOffsets[(int)(l - ratBase)];
					entryReader.seek(offset);
					// Clearing currentEntry stops readEntry from skipping data for an entry the
					// seek has left behind.
					currentEntry = null;
					return readEntry(false);
				}
				
				// Slow path: walk the chain of tables from the header's offset, counting how many
				// entries each table covers.
				ratBase = 0L;
				entryOffsets = null;
				offset = ratOffset;
				long l2 = -1L;
				
				while(offset != -1L) {
					entryReader.seek(offset);
					long l3 = entryReader.readLong();
					if(l3 != 280379743338242L) 
						throw new Exception((new StringBuilder()).append("Archive is corrupt. Did not find RAT at: ").append(offset).toString());
					entryReader.readInt();
					l2 = entryReader.readLong();
					int i = entryReader.readInt();
					// A negative count, or one above the header's entry count when that count is
					// known, marks the table as corrupt.
					if(i < 0 || (entryCount > 0 && i > entryCount))
						throw new Exception((new StringBuilder()).append("Archive is corrupt. Invalid RAT entry count ").append(i).append(" at: ").append(offset).toString());
					long l1;
					// Entry l lies past this table, so move to the next one. For example, with two
					// tables of 100 entries, l 150 becomes 50 and ratBase becomes 100 after the
					// first table, and the second table's offset at index 50 is used.
					if(l >= i) {
						offset = l2;
						l -= i;
						ratBase += i;
					} else {
						l1 = l;
						// The table that holds l is kept together with ratBase, so later calls can
						// take the fast path.
						entryOffsets = new long[i];
						for(int j = 0; j < i; j++)
							entryOffsets[j] = entryReader.readLong();

						long l4 = entryOffsets[(int)l1];
						entryReader.seek(l4);
						currentEntry = null;
						return readEntry(false);
					}
				}
				
				// The chain ended at offset -1 before reaching l, so there is no such entry.
				return null;
			} else
				return super.getEntry(l);
		} catch(Throwable err) {
			throw rethrow(err);
		}
	}
	
	private void readHeader(SeekableInputStream input1, boolean flag) {
		try {
			entryReader = new EntryReader(input1);
			// When flag is true, the magic number and version check is skipped and version 2 is
			// assumed.
			if(!flag) {
				long l = entryReader.readLong();
				if(l != 132623518077183L) 
				    throw new Exception("Not an Examplesoft archive. Invalid magic number");
				version = entryReader.readInt();
				if(version != 2) 
				    throw new Exception((new StringBuilder()).append("Archive version not supported. Found version ").append(version).append(" but this reader supports version 2").toString());
			} else {
				version = 2;
			}
			archiveName = entryReader.readString();
			archiveComment = entryReader.readString();
			entryCount = entryReader.readInt();
			ratOffset = entryReader.readLong();
			if(entryCount > 0)
				entryReader.skipBlock();
			entryIndex = 0L;
			currentEntry = null;
		} catch(Throwable err) {
			throw rethrow(err);
		}
	}
	
	@Override
	public final void close()
			throws IOException {
		// Fields are set to null so that a second close does nothing.
		if(entryReader != null) {
			entryReader.close();
			entryReader = null;
		}
		if(input != null) {
			input.close();
			input = null;
		}
	}
	
	/**
	 * Throws any Throwable without wrapping it: the cast to T lets checked exceptions leave
	 * methods that declare none. The RuntimeException return type lets callers write throw
	 * rethrow(err) to end a branch.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
	      throw (T)throwable;
	   }
	  
}
