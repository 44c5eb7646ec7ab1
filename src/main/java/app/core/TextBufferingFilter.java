package app.core;

import net.sf.saxon.type.SchemaComponent;

/**
 * Merges consecutive text into one characters event, sent before the next element start or end of
 * document. Whitespace and marker events are dropped.
 */
public final class TextBufferingFilter extends TypedValue {

    private CharBuffer buffer;
    private BufferedText pending = null;
    
    /**
     * Add a chunk of character data to the text buffer. If necessary, we copy the
     * data to create a single, contiguous string.
     */
    @Override
    public final void characters(CharSequence chunk, Location loc, int properties) {
        // A lone BufferedText is held by reference, without copying.
        if (chunk instanceof BufferedText) {
            if (buffer.isEmpty() && pending == null) {
                pending = (BufferedText)chunk;
                // If this is the first chunk, no further processing is required
            } else {
                if (pending != null) {
                    pending.appendTo(buffer);
                    pending = null;
                }
                ((BufferedText)chunk).appendTo(buffer);
                // We have more than one chunk, on which we need to do a copy
            }
        }
        else {
            // This is a general path to handle text in any other form
            if (pending != null) {
                pending.appendTo(buffer);
                pending = null;
            }
            buffer.append3(chunk);
        }
    }
    
    /**
     * Ignore whitespace nodes.
     */
    @Override
    public final void whitespace(CharSequence chunk, Location loc, int properties) {
    }

    /**
     * Flush the text buffer, before processing the next event
     */
    private void flushBuffer() {
        // Merged text goes downstream with no location and properties 0. Both holders are cleared
        // so the next run starts empty.
        if (!buffer.isEmpty()) {
            next.characters(buffer, LocationConstants.NONE, 0);
        }
        else if (pending != null) {
            next.characters(pending, LocationConstants.NONE, 0);
        }
        pending = null;
        buffer.setLength(0);
    }
    
    /**
     * Flush the text buffer on startElement() events, then pass the event on
     */
    @Override
    public final void startElement(NodeContext node, SchemaComponent attributes, Location loc, int properties) {
        // Flushing first keeps buffered text ahead of the element it preceded.
        flushBuffer();
        next.startElement(node, attributes, loc, properties);
    }
    
    /**
     * Flush the text buffer on endDocument() events, then pass the event on
     */
    @Override
    public final void endDocument() {
        flushBuffer();
        next.endDocument();
    }

    /**
     * Ignore marker events
     */
    @Override
    public final void marker(String name, CharSequence chunk, Location loc, int properties) {
    }

    /**
     * Constructor takes the output destination
     * @param next the output destination
     */

    public TextBufferingFilter(OutputSink2 next) {
        super(next);
        // Initial capacity of 256 characters.
        buffer = new CharBuffer(256);
    }

}
