/*
 * Reads fixed-size records one at a time, keeping the long taken from the last record in lastValue
 * and counting loads in recordCount. Long.MIN_VALUE in lastValue means no record is held. hasMore
 * and skip load a record only in that state, and release returns to it so the next call loads the
 * following record.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public class StreamBuffer {
	
	private int position;
	private long lastValue;
	private long recordCount;
	
	void writePair(byte b, byte b1) {
		
		((byte[]) null)[position] = b;
		((byte[]) null)[position] = b1;
		position++;
	}
	
	public boolean hasMore() throws IOException {
		
		// A record already held counts as more; otherwise one is loaded only when the available
		// byte count reaches the buffer length.
		if(lastValue != Long.MIN_VALUE)
			return true;
		if(((InputStream)null).available() >= ((Object[]) null).length) {
			fillBuffer();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Takes the long at byte 0 as the record value, reads the int at byte 8, and counts the
	 * record.
	 */
	private void fillBuffer() throws IOException {
		
		Utils.readFully((InputStream) null, (byte[]) null);
		lastValue = ByteCodec.readLong(null, 0);
		ByteCodec.readInt(null, 8);
		recordCount++;
	}
	
	public void skip() throws IOException {
		if(lastValue != Long.MIN_VALUE)
			return;
		fillBuffer();
	}
	
	/**
	 * A record value of -1 marks the end.
	 */
	public boolean isEnd() {
		if(lastValue == -1L)
			return true;
		else
			return false;
	}
	
	public long getRecord() {
		return lastValue;
	}
	
	/**
	 * Reports zero when no record is held.
	 */
	public int availableBytes() throws IOException {
		if(lastValue == Long.MIN_VALUE)
			return 0;
		else
			return ((InputStream) null).available();
	}
	
	public InputStream release() {

		lastValue = Long.MIN_VALUE;
		return null;
	}
	
	public void reset() {
	}
}
