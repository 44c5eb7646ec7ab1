package app.core;

import arc.message.DimeRecord;

import java.io.IOException;

/** 
 * The iterator operating on a stream of DIME records. 
 * This iterator differs from the standard java one 
 * as it throws {@link DimeRecord.ExInvalidDIMEFormat} 
 * and {@link java.io.IOException} and because
 * it has an indicator as to whether it consists of the 
 * last packet.
 * 
 */
public interface DimeIterator {

    /** Return the number of elements left */
    public int size();

    /** Check if there are any elements left */
    public boolean hasNext();

    /**
     * Return the next element in the iteration.
     * @return the next packet.
     */
    public ContentStream next()
                throws DimeRecord.ExInvalidDIMEFormat, IOException;

    /** Close the reader, draining unread data */
    public void close() throws DimeRecord.ExInvalidDIMEFormat, IOException;

    /**
     * Signal whether the iterator has reached the last record of the
     * DIME record stream.
     * @param flag <b>true</b> to signal that the iterator has read
     * the last record. <b>false</b> otherwise.
     */
    public void setLast(boolean flag);

    /**
     * If no more packets follow in the stream, the method 
     * returns <b>true</b>, otherwise <i>false</i>.
     */
    public boolean isLast();
}
