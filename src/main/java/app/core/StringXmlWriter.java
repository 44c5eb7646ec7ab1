/*
 * Collects serialized XML in a StringBuffer; toXmlString first closes any still-open elements,
 * then returns the whole text.
 */
package app.core;

public final class StringXmlWriter extends AbstractXmlWriter {
    
    
    private int bufferSize;
    StringBuffer buffer;

    private boolean closed = false;
    
    public final String toXmlString() {
        closeAll();
        return buffer.toString();
    }    
    
    @Override
    public final void reset() {
        super.reset();
        // A buffer still within its configured size is cleared and kept. One that grew larger is
        // replaced, so a large document does not keep its memory after reset.
        if (buffer.capacity() <= bufferSize) {
            buffer.setLength(0);
        }
        else {
            buffer = new StringBuffer(bufferSize);
        }
    }
    
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected final void writeRaw(String s) {
        buffer.append(s);
    }

    private StringXmlWriter(String version, int bufferSize) {
        super(version);
        // Zero selects the 1024-character default.
        if (bufferSize == 0) {
            bufferSize = 1024;
        }
        this.bufferSize = bufferSize;
        buffer = new StringBuffer(bufferSize);
    }

    public StringXmlWriter() {
        this((byte)0);
    }
    
    private StringXmlWriter(byte unused) {
        this("UTF-8", 0);
    }
    
    public StringXmlWriter(int bufferSize) {
        this("UTF-8", 32768);
    }



}
