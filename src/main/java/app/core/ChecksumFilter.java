/*
 * Folds the events it forwards into one running checksum. Atomic values, element names and values,
 * and non-empty text are each hashed together with an event position and XORed in, and endDocument
 * flips the lowest bit. XOR ignores order, so the position is what makes reordered content change
 * the result. When verifying is set, a marker with a particular name compares its hex value with
 * the checksum.
 */
package app.core;

import net.sf.saxon.type.SchemaComponent;

public final class ChecksumFilter extends TypedValue {
    
    public int checksum = 0;
    private int position = 0;
    public boolean verifying = false;
    private boolean matched = false;

    @Override
    public final void setLevel(int level) {
        super.setLevel(level);
    }
    
    @Override
    public final void atomicValue(Item item, Location locationId, int properties) {
        checksum ^= hashSequence(item.toString(), position++);
        super.atomicValue(item, locationId, properties);
    }

    private int hashNode(NodeContext node, int pos) {
        return hashSequence(node.getNameSequence(), pos) ^
                        hashSequence(node.getValueSequence(), pos);
    }
    
    @Override
    public final void startElement(NodeContext node, SchemaType typeCode, CharSequence locationId, Location locationId2, int properties) {
        checksum ^= hashNode(node, position);
        checksum ^= hashSequence(locationId, position);
        super.startElement(node, typeCode, locationId, locationId2, properties);
    }
    
    /** Static method to compute fingerprint values */
    private static int hashSequence(CharSequence s, int pos) {
        // Starts from the position shifted left by eight bits, then doubles and adds each
        // character with int wraparound, so characters 32 or more places from the end drop out.
        // For example, "ab" at position 1 goes 256, 609, 1316.
        int f = pos << 8;
        for (int i=0; i<s.length(); i++) {
            f = (f << 1) + s.charAt(i);
        }
        return f;
    }
    
    @Override
    public final void characters(CharSequence chars, Location locationId, int properties) {
        if (!CharSequences.isEmpty(chars)) {
            checksum ^= hashSequence(chars, position++);
        }
        super.characters(chars, locationId, properties);
    }

    @Override
    public final void startElement(NodeContext node, SchemaComponent attributes, Location locationId, int properties) {
        checksum ^= hashNode(node, position++);
        // Each element start through this form clears an earlier match, so only a marker after the
        // last such start leaves a match recorded.
        matched = false;
        super.startElement(node, attributes, locationId, properties);
    }
    
    @Override
    public final void endDocument() {
        checksum ^= 1;
        super.endDocument();
    }

    @Override
    public final void marker(String name, CharSequence value, Location locationId, int properties) {
        if (name.equals("\u03A3") && verifying) {
            try {
                // Prefixing "0" lets an empty value parse as zero. The cast keeps the low 32 bits,
                // so "ffffffff" matches a checksum of -1. Non-hex input, or input beyond the long
                // range, gives no match.
                int out = (int) Long.parseLong("0" + value, 16);
                matched = (out == checksum);
            } catch (NumberFormatException e) {
                matched = false;
            }
        }
        super.marker(name, value, locationId, properties);
    }

    public final boolean isChecksumValid() {
        // Setting the system property saxon-checksum to skip makes this report true whether or not
        // a match was recorded.
        return matched || "skip".equals(System.getProperty("saxon-checksum"));
    }

    
    public ChecksumFilter(OutputSink2 next) {
        super(next);
    }


}
