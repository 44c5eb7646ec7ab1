package app.core;

import arc.file.vfs.VirtualTreeVisitor;

import java.io.IOException;
import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import lombok.SneakyThrows;

import net.sf.saxon.om.QNameException;
import net.sf.saxon.trans.XPathException;

/**
 * Abstract iterator over the entries in an archive.
 * <p>
 * <b>Note:</b> Entries are read in the order they are stored in the archive; going back
 * to an earlier entry requires the iterator to be reset.
 */
public abstract class ArchiveIterator {
    /**
     * Current position (number of entries read)
     */
    private long position;

    /**
     * The entry most recently returned by {@link #getEntry(long)}.
     */
    private ArchiveEntry3 current = null;

    /**
     * Constructor.
     */
    public ArchiveIterator() {
        super();
        position = 0L;
    }

    /**
     * Advances to the next entry in the sequence.
     * <p/>
     * This method is provided for use by concrete implementations.
     */
    protected final void advance() {
        this.position++;
    }

    /**
     * Sets the current position in the archive.
     * <p/>
     * This method is provided for use by concrete implementations.
     *
     * @param position The position.
     */
    protected final void setPosition(long position) { this.position = position; }

    /**
     * Determines if the archive supports random access.
     * <p/>
     * This method is overridden by subclasses supporting random access.
     *
     * @return <code>true</code> if the archive supports random access
     */
    public boolean isRandomAccess() { return false; }

    /**
     * Resets iterator to first archive entry.
     *
     * @return <code>true</code> if operation succeeded.
     * @throws IOException if an error occurs accessing the source.
     */
    public abstract boolean reset() throws IOException;

    /**
     * Gets the current position, i.e. the index of the next entry to be read.
     *
     * @return The current position.
     */
    public long getPosition() { return this.position; }

    /**
     * Visits the entries in the archive using the supplied visitor.
     *
     * @param visitor The visitor to process archive entries.
     */
    public void visitEntries(VirtualTreeVisitor visitor, long pBegin, long pEnd) {
        // Reads from entry pBegin up to pEnd or until getEntry returns null. If later entries were
        // already read, the first call triggers a reset.
        for (long entryNumber = pBegin; entryNumber < pEnd; ++entryNumber) {
            ArchiveEntry3 e = getEntry(entryNumber);
            if (e == null)
                break;
            long entry = entryNumber;
            // 1 for directories, 2 for other entries
            int type = (e.isDirectory()) ? 1 : 2;
            String name = e.getName();
            String path = e.getPath();
            long size = e.getSize();
            visitor.visit(new ArchiveEntry2(entry, type, name, path, size));
        }
    }

    /**
     * Gets the next entry in the archive.
     * <p>
     * This method is implemented by subclasses.
     *
     * @return The next entry, or <code>null</code> if no more entries remain.
     */
    public abstract ArchiveEntry3 readEntry(boolean resolve) throws IOException;

    /**
     * Gets the entry at the given index.
     *
     * @param entryNumber Entry number
     * @return The entry at the specified index
     * @throws Exception If an error occurs accessing archive.
     */
    @SneakyThrows
    public ArchiveEntry3 getEntry(long entryNumber) {

        ArchiveEntry3 e = null;
        // Going backwards needs reset(). If reset returns false, the Exception is thrown
        // undeclared through @SneakyThrows, so callers can receive a checked Exception their
        // signatures do not list.
        if (entryNumber < getPosition()) {

            boolean canReset = reset();
            if (canReset)
                current = null;
            else
                throw new Exception("Archive is not random access - " +
                        "cannot retrieve entry before current position.");
        }
        // A negative position, which setPosition allows, is treated as 0.
        long start = getPosition();
        if (start < 0)
            start = 0;
        // Entries between the position and the target are read and discarded. For example, with
        // position 3 and entryNumber 5, two entries are read and dropped before the one returned.
        long del = entryNumber - start;
        for (long ptr = 0; ptr < del; ++ptr) {
            e = readEntry(false);
            // Running out while skipping returns null and leaves current and the position
            // unchanged.
            if (e == null) {
                return null;
            }
        }
        // current becomes null when the target is just past the last entry; the position still
        // moves past it. It is set, not counted, since readEntry may advance it itself.
        current = readEntry(false);
        setPosition(entryNumber + 1);
        return current;
    }

    /**
     * Closes this iterator. Does nothing by default.
     *
     * @throws IOException if an error occurs closing the stream.
     */
    public void close() throws IOException { }

    /**
     * A utility method which skips the data remaining in the stream.
     *
     * @param in The input stream.
     * @throws IOException if an error occurs.
     */
    public static void skipEntryData(SeekableInputStream in) throws IOException {
        // Skips only when bytes remain, so a fully read or empty entry makes no skip call.
        long remain = in.remaining();
        if (remain > 0)
            in.skip(remain);
    }

    // ***************************************************************************
    // Coded utility methods
    // ***************************************************************************

    // ***************************************************************************

    /**
     * Test whether flag is present in a group.
     *
     * @param group The flags in the group
     * @param flag  The flag for which to test
     * @return <code>true</code> if the flag is present, <code>false<code> otherwise
     */
    public static boolean hasFlag(int group, int flag) {
        boolean ret = false;
        // True only when every bit of flag is set. Group 6 (binary 110) with flag 3 (011) gives
        // false, and flag 0 always gives true.
        if ((group & flag) == flag)
            ret = true;
        return ret;
    }

    /**
     * Map the flags to an output value: 32768 if flag 8 is set, otherwise 0.
     *
     * @param flags The flags to map
     * @return The output value
     */
    public static int mapFlags(int flags) {
        int ptr = 0;
        if (hasFlag(flags, 8))
            ptr = 32768;
        return ptr;
    }

    /**
     * Tests whether a string is a valid QName
     *
     * @param name The string to test
     * @return <code>true</code> if the string is a valid QName
     */
    public static boolean isValidQName(String name) {
        boolean ret = false;
        int sep = name.indexOf(':');
        // With no colon the whole name must be an NCName. Otherwise the first colon must be
        // neither first nor last, and both sides must be NCNames. Empty input gives false, and
        // null throws NullPointerException.
        if (sep < 0)
            ret = isNcName(name);
        else if (sep != 0 && sep != (name.length() - 1)
                && isNcName(name.substring(0, sep))
                && isNcName(name.substring(sep + 1)))
            ret = true;
        return ret;
    }

    /**
     * Gets the prefix component of a QName
     *
     * @param name The QName
     * @return The prefix component
     */
    public static String getPrefix(String name) {
        String prefix="";
        int sep = name.indexOf(':');
        // No colon gives "". Only the first colon separates, so "a:b:c" gives "a".
        if (sep < 0)
            ;
        else
            prefix = name.substring(0, sep);
        return prefix;
    }

    /**
     * Check that a prefixed qname is valid according to the XML namespace specification
     * and decompose it into prefix and local name. For an unprefixed name, the prefix
     * is set to "".
     *
     * @param qname The lexical QName
     * @throws QNameException
     *          if the name is not a valid QName
     */

    @SneakyThrows
    public static String[] splitQName(CharSequence qname) {
        String[] parts = new String[2];
        int colon = -1;
        int length = qname.length();
        // Only the first colon separates the prefix from the local part.
        for (int i = 0; i < length; i++) {
            if (qname.charAt(i) == ':') {
                colon = i;
                break;
            }
        }
        if (colon < 0) {
            parts[0] = "";
            parts[1] = qname.toString();
            if (!isNcName(parts[1])) {
                throw new QNameException("Invalid QName " + Utils.formatForDisplay(qname, 6));
            }
        } else if (colon == 0) {
            throw new QNameException("QName cannot start with colon: " + Utils.formatForDisplay(qname, 6));
        } else if (colon == length - 1) {
            throw new QNameException("QName cannot end with colon: " + Utils.formatForDisplay(qname, 6));
        } else {
            parts[0] = qname.subSequence(0, colon).toString();
            parts[1] = qname.subSequence(colon + 1, length).toString();
            // The prefix is checked here only to pick the error message, so a bad prefix with a
            // valid local part is returned. splitQNameChecked adds the prefix check.
            if (!isNcName(parts[1])) {
                if (isNcName(parts[0])) {
                    throw new QNameException("Invalid QName local part " + Utils.formatForDisplay(parts[1], 6));
                } else {
                    throw new QNameException("Both the prefix " + Utils.formatForDisplay(parts[0], 6) +
                            " and the local part " + Utils.formatForDisplay(parts[1], 6) + " are invalid");
                }
            }
        }
        return parts;
    }

    /**
     * Variant of the splitQName method that also checks the prefix and reports
     * invalid names as an XPathException with error code FORG0001.
     *
     * @param qname The lexical QName
     * @throws net.sf.saxon.trans.XPathException
     *
     */

    @SneakyThrows
    public static String[] splitQNameChecked(CharSequence qname) {
        try {
            String[] parts = splitQName(qname);
            if (parts[0].length() > 0) {
                if (!isNcName(parts[0])) {
                    throw new XPathException(
                            "Invalid QName prefix " + Utils.formatForDisplay(parts[0], 6));
                }
            }
            return parts;
        } catch (Exception e) {
            // splitQName reports invalid names with an undeclared QNameException
            if (!(e instanceof QNameException)) {
                throw e;
            }
            // Only QNameException becomes an XPathException with code FORG0001; the prefix error
            // thrown above propagates as thrown.
            XPathException de = new XPathException(e.getMessage());
            de.setErrorCode("FORG0001");
            throw de;
        }
    }

    /**
     * Determine whether a string is a valid (NCName) according to the XML Namespaces specification
     *
     * @param s supposedly the string to be tested
     * @return true if s is a valid NCName
     */

    public static boolean isNcName(CharSequence s) {
        int length = s.length();
        // Empty input is never an NCName.
        if (length == 0) return false;
        char first = s.charAt(0);
        int i;
        if (CharUtil.isHighSurrogate(first)) {
            int second = s.charAt(1);
            int firstCharacter = CharUtil.combine(first, (char) second);
            if (!XmlCharClass.isNameStartChar(firstCharacter)) return false;
            i = 2;
        } else {
            if (!XmlCharClass.isNameStartChar(first)) return false;
            i = 1;
        }
        while (i < s.length()) {
            char ch = s.charAt(i++);
            if (CharUtil.isHighSurrogate(ch)) {
                char lowSurrogate = s.charAt(i++);
                int c = CharUtil.combine(ch, lowSurrogate);
                if (!XmlCharClass.isNameChar(c)) {
                    return false;
                }
            } else if (!(XmlCharClass.isNameChar(ch))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determine whether a string is a valid XML Name according to the XML Namespaces specification
     *
     * @param s supposedly the string to be tested
     * @return true if s is a valid XML Name
     */

    public static boolean isValidName(CharSequence s) {
        int length = s.length();
        if (length == 0) return false;
        int i = 0;
        while (i < length) {
            // The first character is tested with isNameStartChar, the others with isNameChar, and
            // a colon is accepted at any position.
            boolean first = i == 0;
            char ch = s.charAt(i++);
            if (CharUtil.isHighSurrogate(ch)) {
                char lowSurrogate = s.charAt(i++);
                int c = CharUtil.combine(ch, lowSurrogate);
                if (!(first ? XmlCharClass.isNameStartChar(c) : XmlCharClass.isNameChar(c))) {
                    return false;
                }
            } else if (ch == ':') {
                // colons are allowed
            } else if (!(first ? XmlCharClass.isNameStartChar(ch) : XmlCharClass.isNameChar(ch))) {
                return false;
            }
        }
        return true;
    }


}
