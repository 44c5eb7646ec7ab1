package app.core;

import arc.message.DimeRecord;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The records of one DIME message, read one at a time: next skips what is left of the previous
 * record. The message ends with the record that has the ME flag.
 */
public final class DimeReader implements DimeIterator {

    private final DataInputStream input;
    private DimeRecord current;
    private boolean ended = false;
    private boolean last = false;

    public DimeReader(InputStream in) {
        this.input = new DataInputStream(in);
    }

    @Override
    public int size() {
        return hasNext() ? 1 : 0;
    }

    @Override
    public boolean hasNext() {
        if (this.current != null && !this.ended) {
            this.current.close();
            this.ended = this.current.messageEnd;
        }
        return !this.ended;
    }

    @Override
    public ContentStream next() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        if (!hasNext()) {
            return null;
        }
        this.current = new DimeRecord(this.input);
        return new ContentStream(1, this.current.type, this.current);
    }

    @Override
    public void close() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        while (next() != null) {
        }
    }

    @Override
    public void setLast(boolean flag) {
        this.last = flag;
    }

    @Override
    public boolean isLast() {
        return this.last;
    }
}
