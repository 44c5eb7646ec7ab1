/*
 * Buffers characters from a Reader in a circular char array, with parallel arrays holding each
 * character's line and column, so a tokenizer can read ahead, back up, and recover the current
 * token's text and position. advance either replays a backed-up character or reads a fresh one
 * through fillBuffer. fillBuffer makes room by reusing the space before tokenBegin, by wrapping to
 * index 0, or by growing all three arrays by 2048 through expandBuffer. updateLineColumn stamps
 * each fresh character's position. read, unread, next, readNumber and readString are small scans
 * built on advance and backup, and they report end of input as -1.
 */
package app.core;

import arc.xml.XmlDoc;

import java.io.IOException;
import java.io.Reader;

public class CharStreamReader {
	
	/**
	 * Grows all three arrays by 2048 and moves the live token to index 0. With wrapAround the
	 * token runs from tokenBegin to the end and then from 0 to bufPos, so both pieces are copied
	 * in order. Example: bufferSize 4096, tokenBegin 4000, bufPos 50 copies 96 then 50 characters,
	 * and bufPos becomes 146.
	 */
	protected void expandBuffer(boolean wrapAround) {
		char[] newBuffer = new char[bufferSize + 2048];
		int newBufferLine[] = new int[bufferSize + 2048];
		int newBufferColumn[] = new int[bufferSize + 2048];

		try {
			if (wrapAround) {
				System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
				System.arraycopy(buffer, 0, newBuffer, bufferSize - tokenBegin, bufPos);
				buffer = newBuffer;

				System.arraycopy(lineBuffer, tokenBegin, newBufferLine, 0, bufferSize - tokenBegin);
				System.arraycopy(lineBuffer, 0, newBufferLine, bufferSize - tokenBegin, bufPos);
				lineBuffer = newBufferLine;

				System.arraycopy(columnBuffer, tokenBegin, newBufferColumn, 0, bufferSize - tokenBegin);
				System.arraycopy(columnBuffer, 0, newBufferColumn, bufferSize - tokenBegin, bufPos);
				columnBuffer = newBufferColumn;

				bufPos += (bufferSize - tokenBegin);
				bufferLength = bufPos;
			}
			else {
				System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
				buffer = newBuffer;

				System.arraycopy(lineBuffer, tokenBegin, newBufferLine, 0, bufferSize - tokenBegin);
				lineBuffer = newBufferLine;

				System.arraycopy(columnBuffer, tokenBegin, newBufferColumn, 0, bufferSize - tokenBegin);
				columnBuffer = newBufferColumn;

				// Without wrap the token spans tokenBegin..bufPos, so shifting it down by
				// tokenBegin moves bufPos and the filled length by the same amount.
				bufferLength = bufPos -= tokenBegin;
			}
		} 
		catch (Throwable t) {
			throw new Error(t.getMessage());
		}

		bufferSize += 2048;
		available = bufferSize;
		tokenBegin = 0;
	}
	
	protected void fillBuffer() throws IOException {
		// Room must be found only when the filled region has reached the readable limit; otherwise
		// the read below simply appends after bufferLength.
		if (bufferLength == available) {
			if (available == bufferSize) {
				// More than 2048 free slots lie before the token start, so reading wraps to index
				// 0 and stops at tokenBegin to keep the token intact.
				if (tokenBegin > 2048) {
					bufferLength = bufPos = 0;
					available = tokenBegin;
				}
				else if (tokenBegin < 0) {
					bufferLength = bufPos = 0;
				}
				else {
					expandBuffer(false);
				}
			}
			else if (available > tokenBegin) {
				available = bufferSize;
			}
			else if ((tokenBegin - available) < 2048) {
				expandBuffer(true);
			}
			else {
				available = tokenBegin;
			}
		}

		int i;
		try {
			// The read stops at available so that characters from tokenBegin on are never
			// overwritten. A -1 result closes the reader and signals end of input as an
			// IOException.
			if ((i = inputReader.read(buffer, bufferLength,
					available - bufferLength)) == -1)
			{
				inputReader.close();
				throw new IOException();
			}
			else
				bufferLength += i;
			return;
		}
		catch (IOException e){
			// advance had already moved bufPos forward, so it is stepped back. backup(0) wraps a
			// bufPos of -1 to the buffer end. An unmarked token start is then pinned there.
			--bufPos;
			backup(0);
			if (tokenBegin == -1){
				tokenBegin = bufPos;
			}
			throw e;
		}
	}

	public char readChar() throws IOException
	{
		// Holding tokenBegin at -1 during the read lets fillBuffer reuse the whole buffer; the
		// character just read then becomes the token start.
		tokenBegin = -1;
		char c = advance();
		tokenBegin = bufPos;

		return c;
	}
	
	/**
	 * A line break takes effect one character late: CR or LF only sets a flag, and the next
	 * character starts a new line at column 1. In CR LF the LF only re-arms the LF flag, so the
	 * pair counts as one break.
	 */
	protected void updateLineColumn(char c)
	{
		column++;

		if (prevCharIsLF)
		{
			prevCharIsLF = false;
			line += (column = 1);
		}
		else if (prevCharIsCR)
		{
			prevCharIsCR = false;
			if (c == '\n')
			{
				prevCharIsLF = true;
			}
			else
				line += (column = 1);
		}

		switch (c)
		{
			case '\r' :
				prevCharIsCR = true;
				break;
			case '\n' :
				prevCharIsLF = true;
				break;
			case '\t' :
				column--;
				// Moves to the next multiple of tabSize; a tab after column 2 lands on column 8.
				column += (tabSize - (column % tabSize));
				break;
			default :
				break;
		}

		lineBuffer[bufPos] = line;
		columnBuffer[bufPos] = column;
	}
	
	public char advance() throws IOException
	{
		// Replayed characters keep the positions stamped when they were first read, and bufPos
		// wraps at bufferSize.
		if (backupCount > 0)
		{
			backupCount--;
			if (++bufPos == bufferSize)
			{
				bufPos = 0;
			}

			return (buffer[bufPos]);
		}

		// Past the filled region a fresh character is needed, which fillBuffer supplies or which
		// ends the read with IOException.
		if (++bufPos >= bufferLength)
		{
			fillBuffer();
		}

		char c = buffer[bufPos];
		updateLineColumn(c);

		return (c);
	}
	
	public int getColumnOfCurrent()
	{
		return columnBuffer[bufPos];
	}
	
	public int getLineOfCurrent()
	{
		return lineBuffer[bufPos];
	}
	
	public int getBeginColumn()
	{
		return columnBuffer[tokenBegin];
	}
	
	public int getBeginLine()
	{
		return lineBuffer[tokenBegin];
	}
	
	/**
	 * Moves bufPos back modulo bufferSize and counts the characters that advance must replay. An
	 * amount of 0 only normalises a negative bufPos.
	 */
	public void backup(int amount)
	{
		backupCount += amount;
		if ((bufPos -= amount) < 0)
		{
			bufPos += bufferSize;
		}
	}

	private CharStreamReader(Reader dstream, int startline,
			int startcolumn, int buffersize)
	{
		inputReader = dstream;
		line = startline;
		// One less than the start, because updateLineColumn increments before recording.
		column = startcolumn - 1;

		available = bufferSize = 4096;
		buffer = new char[4096];
		lineBuffer = new int[4096];
		columnBuffer = new int[4096];
	}
	
	public CharStreamReader(Reader dstream, int startline,
			int startcolumn)
	{
		this(dstream, startline, startcolumn, 4096);
	}
	
	public void reInit(Reader dstream, int startline,
			int startcolumn, int buffersize)
	{
		inputReader = dstream;
		line = startline;
		column = startcolumn - 1;

		// The arrays are reallocated only when their length differs; either way all counters are
		// reset, and bufPos -1 makes the first advance land on index 0.
		if (buffer == null || 4096 != buffer.length)
		{
			available = bufferSize = 4096;
			buffer = new char[4096];
			lineBuffer = new int[4096];
			columnBuffer = new int[4096];
		}
		prevCharIsLF = prevCharIsCR = false;
		bufferLength = backupCount = tokenBegin = 0;
		bufPos = -1;
	}
	
	public void reInit(Reader dstream, int startline,
			int startcolumn)
	{
		reInit(dstream, startline, startcolumn, 4096);
	}
	
	/**
	 * The next character of the current token, or -1 at the end of input.
	 */
	public int read()
	{
		try {
			return advance();
		} catch (IOException e) {
			// An IOException from fillBuffer, whether at end of input or a reader failure, becomes
			// -1.
			return -1;
		}
	}

	/**
	 * Gives back the character last read; at the end of input there is none to give back.
	 */
	public void unread(int c)
	{
		// On -1 the failed advance has already restored bufPos, so backing up would step over a
		// real character.
		if (c != -1) {
			backup(1);
		}
	}

	/**
	 * Reads the expected character, or gives back the one read instead.
	 */
	public boolean next(char expected)
	{
		int d = read();
		if (d == expected) {
			return true;
		}
		unread(d);
		return false;
	}

	/**
	 * Reads the rest of a number whose first digit has been read; true when it has a decimal point
	 * (which counts only when a digit follows it).
	 */
	public boolean readNumber()
	{
		skipDigits();
		if (next('.')) {
			int d = read();
			if (d >= '0' && d <= '9') {
				skipDigits();
				return true;
			}
			unread(d);
			// A dot not followed by a digit is given back together with that character, so for
			// "12.x" the number ends at "12" and ".x" is read next.
			backup(1);
		}
		return false;
	}

	private void skipDigits()
	{
		int d;
		while ((d = read()) >= '0' && d <= '9') {
		}
		unread(d);
	}

	/**
	 * Reads the rest of a string whose opening quote has been read; a backslash escapes the next
	 * character. False when the input ends first.
	 */
	public boolean readString(char quote)
	{
		int d;
		while ((d = read()) != -1) {
			if (d == quote) {
				return true;
			}
			// A backslash consumes the next character unexamined, so an escaped quote does not end
			// the string; a backslash at end of input fails.
			if (d == '\\' && read() == -1) {
				break;
			}
		}
		return false;
	}

	public String getImage()
	{
		// The image spans tokenBegin to bufPos inclusive; when bufPos is below tokenBegin the
		// token wraps, and its two slices are joined.
		if (bufPos >= tokenBegin)
			return new String(buffer, tokenBegin, bufPos - tokenBegin + 1);
		else
			return new String(buffer, tokenBegin, bufferSize - tokenBegin) +
					new String(buffer, 0, bufPos + 1);
	}
	
	private int bufPos = -1;
	private int lineBuffer[];
	private int columnBuffer[];
	
	private int column = 0;
	private int line = 1;
	
	private boolean prevCharIsCR = false;
	private boolean prevCharIsLF = false;
	
	private Reader inputReader;
	
	private char[] buffer;
	private int bufferLength = 0;
	private int bufferSize;
	/**
	 * available is the index up to which fillBuffer may read; tokenBegin is the current token's
	 * first index, or -1 inside readChar.
	 */
	private int available, tokenBegin;
	private int backupCount = 0;
	private int tabSize = 8;
}
