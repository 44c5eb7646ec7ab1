/*
 * Buffers characters from a Reader in a circular array and records each buffered character's line
 * and column in parallel arrays. This lets a lexer read ahead, step back and recover a token's
 * text and its start and end positions. readMarkedChar marks where a token starts and readNextChar
 * advances, replaying stepped-back characters before reading new ones. getImage and the begin/end
 * getters describe the span from tokenStart to bufferPos. fillBuffer reuses space ahead of the
 * token or grows the arrays, so the current token is never overwritten.
 */
package arc.mail.imap.server.parsing;

import java.io.IOException;
import java.io.Reader;

public class DataFormats {
	/**
	 * Index of the most recently read char, and -1 before the first read, so that read lands on 0.
	 */
	private int bufferPos = -1;
	private int[] lines;
	private int[] columns;
	private int column = 0;
	private int line = 1;
	/**
	 * A line break seen on the previous char, applied when the next char is counted, so the break
	 * char keeps its own line.
	 */
	private boolean afterCarriageReturn = false;
	private boolean afterNewline = false;
	/**
	 * Where the current token begins. Chars from here to bufferPos must survive refills, and the
	 * value is -1 while readMarkedChar fetches a token's first char.
	 */
	private int tokenStart;
	private Reader reader;
	private char[] buffer;
	private int capacity;
	/**
	 * End of the region fillBuffer may fill next. It drops below capacity when the free space lies
	 * before tokenStart after wrapping.
	 */
	private int limit;
	private int fillEnd = 0;
	/**
	 * Chars stepped back over that readNextChar replays before reading new input.
	 */
	private int backup = 0;
	private int tabSize = 8;

	// Grows the buffers by 2048; wrapAround is true when the current token wraps past the buffer end.
	protected void expandBuffer(boolean wrapAround) {
		char[] newBuffer = new char[this.capacity + 2048];
		int[] newLines = new int[this.capacity + 2048];
		int[] newColumns = new int[this.capacity + 2048];

		try {
			// In the wrapped case the token runs from tokenStart to the array end and continues
			// from 0 to bufferPos, so both pieces are copied in order to the front.
			if(wrapAround) {
				System.arraycopy(this.buffer, this.tokenStart, newBuffer, 0, this.capacity - this.tokenStart);
				System.arraycopy(this.buffer, 0, newBuffer, this.capacity - this.tokenStart, this.bufferPos);
				this.buffer = newBuffer;
				System.arraycopy(this.lines, this.tokenStart, newLines, 0, this.capacity - this.tokenStart);
				System.arraycopy(this.lines, 0, newLines, this.capacity - this.tokenStart, this.bufferPos);
				this.lines = newLines;
				System.arraycopy(this.columns, this.tokenStart, newColumns, 0, this.capacity - this.tokenStart);
				System.arraycopy(this.columns, 0, newColumns, this.capacity - this.tokenStart, this.bufferPos);
				this.columns = newColumns;
				// Example: capacity 4096, tokenStart 4000 and bufferPos 50 copy 96 then 50 chars,
				// and bufferPos becomes 146.
				this.bufferPos += this.capacity - this.tokenStart;
				this.fillEnd = this.bufferPos;
			} else {
				// In the unwrapped case tokenStart..capacity slides to index 0, so tokenStart 1000
				// and bufferPos 4095 give bufferPos 3095.
				System.arraycopy(this.buffer, this.tokenStart, newBuffer, 0, this.capacity - this.tokenStart);
				this.buffer = newBuffer;
				System.arraycopy(this.lines, this.tokenStart, newLines, 0, this.capacity - this.tokenStart);
				this.lines = newLines;
				System.arraycopy(this.columns, this.tokenStart, newColumns, 0, this.capacity - this.tokenStart);
				this.columns = newColumns;
				this.bufferPos -= this.tokenStart;
				this.fillEnd = this.bufferPos;
			}
		} catch (Throwable e) {
			throw new Error(e.getMessage());
		}

		// The token now starts at 0 and the whole enlarged array can be filled.
		this.capacity += 2048;
		this.limit = this.capacity;
		this.tokenStart = 0;
	}

	protected void fillBuffer() throws IOException {
		// Space is only sought once the fillable region is full; otherwise reading continues into
		// it.
		if(this.fillEnd == this.limit) {
			if(this.limit == this.capacity) {
				// More than 2048 chars are free before the token, so filling wraps to index 0 and
				// stops at tokenStart, keeping the token intact.
				if(this.tokenStart > 2048) {
					this.fillEnd = 0;
					this.bufferPos = 0;
					this.limit = this.tokenStart;
				} else if(this.tokenStart < 0) {
					this.fillEnd = 0;
					this.bufferPos = 0;
				} else {
					this.expandBuffer(false);
				}
			} else if(this.limit > this.tokenStart) {
				this.limit = this.capacity;
			} else if(this.tokenStart - this.limit < 2048) {
				this.expandBuffer(true);
			} else {
				this.limit = this.tokenStart;
			}
		}

		try {
			int read;
			// End of input is reported by closing the reader and throwing IOException.
			if((read = this.reader.read(this.buffer, this.fillEnd, this.limit - this.fillEnd)) == -1) {
				this.reader.close();
				throw new IOException();
			} else {
				this.fillEnd += read;
			}
		} catch (IOException e) {
			// On any read failure the index steps back so the failed position is retried by the
			// next call. backup(0) only wraps a resulting -1 to capacity-1.
			--this.bufferPos;
			this.backup(0);
			// A failure inside readMarkedChar still leaves a valid token start for getImage and
			// the begin getters.
			if(this.tokenStart == -1) {
				this.tokenStart = this.bufferPos;
			}

			throw e;
		}
	}

	/**
	 * Clearing tokenStart first tells fillBuffer no token needs keeping; the char read then
	 * becomes the token's start.
	 */
	public char readMarkedChar() throws IOException {
		this.tokenStart = -1;
		char c = this.readNextChar();
		this.tokenStart = this.bufferPos;
		return c;
	}

	/**
	 * A CR followed by LF counts as one break, with the LF on the CR's line, and the new line
	 * starts at column 1 on the char after the break.
	 */
	protected void updateLineColumn(char c) {
		++this.column;
		if(this.afterNewline) {
			this.afterNewline = false;
			this.column = 1;
			++this.line;
		} else if(this.afterCarriageReturn) {
			this.afterCarriageReturn = false;
			if(c == 10) {
				this.afterNewline = true;
			} else {
				this.column = 1;
				++this.line;
			}
		}

		switch(c) {
			case '\t':
				--this.column;
				// Jumps to the next tab stop. After a char at column 2 with tabSize 8, the tab is
				// recorded at column 8 and the next char gets column 9.
				this.column += this.tabSize - this.column % this.tabSize;
				break;
			case '\n':
				this.afterNewline = true;
				break;
			case '\r':
				this.afterCarriageReturn = true;
				break;
			default:
				break;
		}

		// Positions are stored under the char's buffer index for the begin and end getters.
		this.lines[this.bufferPos] = this.line;
		this.columns[this.bufferPos] = this.column;
	}

	public char readNextChar() throws IOException {
		// Replayed chars already have recorded positions, so counting is skipped. The index wraps
		// at capacity because stepped-back chars may straddle the array end.
		if(this.backup > 0) {
			--this.backup;
			if(++this.bufferPos == this.capacity) {
				this.bufferPos = 0;
			}

			return this.buffer[this.bufferPos];
		} else {
			// fillBuffer may reset bufferPos to 0 when it wraps, so the char is read only after it
			// returns.
			if(++this.bufferPos >= this.fillEnd) {
				this.fillBuffer();
			}

			char c = this.buffer[this.bufferPos];
			this.updateLineColumn(c);
			return c;
		}
	}

	public int getEndColumn() {
		return this.columns[this.bufferPos];
	}

	public int getEndLine() {
		return this.lines[this.bufferPos];
	}

	/**
	 * Begin getters read the token start's recorded position; end getters read the last char read.
	 */
	public int getBeginColumn() {
		return this.columns[this.tokenStart];
	}

	public int getBeginLine() {
		return this.lines[this.tokenStart];
	}

	/**
	 * Wraps below 0 to the array end, so capacity 4096, bufferPos 2 and amount 5 give 4093.
	 */
	public void backup(int amount) {
		this.backup += amount;
		if((this.bufferPos -= amount) < 0) {
			this.bufferPos += this.capacity;
		}

	}

	/**
	 * Column starts one below startColumn because updateLineColumn increments before recording the
	 * first char.
	 */
	private DataFormats(Reader reader, int startLine, int startColumn, int bufferSize) {
		this.reader = reader;
		this.line = startLine;
		this.column = startColumn - 1;
		this.capacity = 4096;
		this.limit = 4096;
		this.buffer = new char[4096];
		this.lines = new int[4096];
		this.columns = new int[4096];
	}

	public DataFormats(Reader reader, int startLine, int startColumn) {
		this(reader, 1, 1, 4096);
	}

	/**
	 * Keeps 4096-char arrays when present and resets token and position state so the next read
	 * lands on index 0.
	 */
	public void reInit(Reader reader, int startLine, int startColumn, int bufferSize) {
		this.reader = reader;
		this.line = startLine;
		this.column = startColumn - 1;
		if(this.buffer == null || 4096 != this.buffer.length) {
			this.capacity = 4096;
			this.limit = 4096;
			this.buffer = new char[4096];
			this.lines = new int[4096];
			this.columns = new int[4096];
		}

		this.afterCarriageReturn = false;
		this.afterNewline = false;
		this.fillEnd = 0;
		this.backup = 0;
		this.tokenStart = 0;
		this.bufferPos = -1;
	}

	public void reInit(Reader reader, int startLine, int startColumn) {
		this.reInit(reader, 1, 1, 4096);
	}

	public String getImage() {
		// Unwrapped, the token is one inclusive slice. Wrapped, it is the tail from tokenStart
		// plus the head up to bufferPos: tokenStart 4094, bufferPos 1 and capacity 4096 give 2+2
		// chars.
		return this.bufferPos >= this.tokenStart?new String(this.buffer, this.tokenStart, this.bufferPos - this.tokenStart + 1):new String(this.buffer, this.tokenStart, this.capacity - this.tokenStart) + new String(this.buffer, 0, this.bufferPos + 1);
	}

    public enum Type {
       ATOM,
       NUMBER,
       STRING,
       LIST,
       NIL;
    }
}
