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
        // Reads from entry 0 upward until getEntry returns null. If entries were already read, the
        // first call triggers a reset.
        for (long entrysello = 0; entrysello < Long.MAX_VALUE; ++entrysello) {
            ArchiveEntry3 e = getEntry(entrysello);
            if (e == null)
                break;
            long entry = entrysello;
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
     * @param entrysello Entry number
     * @return The entry at the specified index
     * @throws Exception If an error occurs accessing archive.
     */
    @SneakyThrows
    public ArchiveEntry3 getEntry(long entrysello) {

        ArchiveEntry3 e = null;
        // Going backwards needs reset(). If reset returns false, the Exception is thrown
        // undeclared through @SneakyThrows, so callers can receive a checked Exception their
        // signatures do not list.
        if (entrysello < getPosition()) {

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
        // position 3 and entrysello 5, two entries are read and dropped before the one returned.
        long del = entrysello - start;
        for (long ptr = 0; ptr < del; ++ptr) {
            e = readEntry(false);
            // Running out while skipping returns null and leaves current and the position
            // unchanged.
            if (e == null) {
                return null;
            }
        }
        // current becomes null when the target is just past the last entry; advance still runs in
        // that case.
        current = readEntry(false);
        advance();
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

    /**
     * Wraps an expression in a "treat as" type check.
     *
     * @param exp                The expression
     * @param expressionLocation The required type
     */
    public static Expression3 treatAsType(Expression3 exp, ExpressionContext expressionLocation) {
        // The error info tags a failed treat as check with error code XPDY0050.
        String code = "XPDY0050";

        ErrorInfo errinfo = new ErrorInfo(2, "treat as", 0);
        errinfo.setCode(code);

        // The expression is first built against the required occurrence, and the type checker then
        // wraps it for the required item type. The checker is what is returned.
        Expression3 resolved = ExpressionBuilder.build(exp, expressionLocation.occurrence, errinfo);
        TypeChecker checker = new TypeChecker(resolved, expressionLocation.itemType, errinfo);
        return checker;
    }


    // ***************************************************************************
    // COLLATION - HELPER UTILITIES
    // ***************************************************************************

    public static Collation createCollation(Configuration2 config, String collationName, Properties props) throws XPathException {
        Collator collator = null;
        Collation collation = null;

        // Precedence is the class property first, then rules, then lang, then the default locale's
        // collator.
        String className = props.getProperty("class");
        if (className != null) {
            // A Collator instance is tuned by the options below. A Collation is used as is and
            // skips them, a plain Comparator is wrapped, and anything else is rejected.
            Object c = config.createInstance(className, null);
            if (c instanceof Collator) {
                collator = (Collator) c;
            } else if (c instanceof Collation) {
                collation = (Collation) c;
            } else if (c instanceof Comparator) {
                collation = new ComparatorCollation(collationName, (Comparator) c);
            } else {
                throw new XPathException("Requested collation class " + className + " is not a Comparator");
            }
        }

        if (collator == null && collation == null) {
            String rulesAtt = props.getProperty("rules");
            if (rulesAtt != null) {
                try {
                    collator = new RuleBasedCollator(rulesAtt);
                } catch (ParseException err) {
                    throw new XPathException("Invalid collation rules: " + err.getMessage());
                }
            }

            if (collator == null) {
                String language = props.getProperty("lang");
                if (language != null) {
                    String country = "";
                    // lang is split at the first hyphen, so "en-US" gives Locale("en", "US"). A
                    // hyphen at index 0 is not a separator, so the whole value becomes the
                    // language.
                    int hyphen = language.indexOf("-");
                    if (hyphen > 0) {
                        country = language.substring(hyphen + 1);
                        language = language.substring(0, hyphen);
                    }
                    collator = Collator.getInstance(new Locale(language, country));
                } else {
                    collator = Collator.getInstance();
                }
            }
        }

        // strength stays null unless given. The ignore-* options below set a strength only while
        // it is null, so an explicit strength wins over them. When several are yes, the last
        // applied wins: ignore-modifiers (PRIMARY) over ignore-case (SECONDARY) over ignore-width
        // (TERTIARY).
        String strength = null;
        if (collator != null) {
            strength = props.getProperty("strength");
            if (strength != null) {
                if (strength.equals("primary")) {
                    collator.setStrength(Collator.PRIMARY);
                } else if (strength.equals("secondary")) {
                    collator.setStrength(Collator.SECONDARY);
                } else if (strength.equals("tertiary")) {
                    collator.setStrength(Collator.TERTIARY);
                } else if (strength.equals("identical")) {
                    collator.setStrength(Collator.IDENTICAL);
                } else {
                    throw new XPathException("strength must be primary, secondary, tertiary, or identical");
                }
            }


            String ignoreWidth = props.getProperty("ignore-width");
            if (ignoreWidth != null) {
                if (ignoreWidth.equals("yes")) {
                    if (strength == null) {
                        collator.setStrength(Collator.TERTIARY);
                    }
                } else if (!ignoreWidth.equals("no")) {
                    throw new XPathException("ignore-width must be yes or no");
                }
            }

            String ignoreCase = props.getProperty("ignore-case");
            // ignore-case is read only when no strength was given.
            if (ignoreCase != null && strength == null) {
                if (ignoreCase.equals("yes")) {
                    collator.setStrength(Collator.SECONDARY);
                } else if (ignoreCase.equals("no")) {
                    // no action
                } else {
                    throw new XPathException("ignore-case must be yes or no");
                }
            }

            String ignoreModifiers = props.getProperty("ignore-modifiers");
            if (ignoreModifiers != null) {
                if (ignoreModifiers.equals("yes")) {
                    if (strength == null) {
                        collator.setStrength(Collator.PRIMARY);
                    }
                } else if (!ignoreModifiers.equals("no")) {
                    throw new XPathException("ignore-modifiers must be yes or no");
                }
            }

            String decomposition = props.getProperty("decomposition");
            if (decomposition != null) {
                if (decomposition.equals("none")) {
                    collator.setDecomposition(Collator.NO_DECOMPOSITION);
                } else if (decomposition.equals("standard")) {
                    collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
                } else if (decomposition.equals("full")) {
                    collator.setDecomposition(Collator.FULL_DECOMPOSITION);
                } else {
                    throw new XPathException("decomposition must be none, standard, or full");
                }
            }
        }

        // Reaching here with collation null means no class was given or the class was a Collator,
        // so collator is non-null.
        if (collation == null) {
            collation = new ComparatorCollation(collationName, collator);
        }

        String caseOrder = props.getProperty("case-order");
        // Any case-order other than "#default" forces the collator to SECONDARY, replacing the
        // strength and ignore-* settings. Case is then ordered by the CaseOrderCollation wrapper,
        // with false for lower-first and true for upper-first. An invalid value throws after the
        // strength has already changed.
        if (caseOrder != null && !"#default".equals(caseOrder)) {
            if (collator != null) {
                collator.setStrength(Collator.SECONDARY);
            }

            switch (caseOrder) {
                case "lower-first":
                    collation = new CaseOrderCollation(collation, false, collationName);
                    break;
                case "upper-first":
                    collation = new CaseOrderCollation(collation, true, collationName);
                    break;
                default:
                    throw new XPathException("case-order must be lower-first, upper-first, or #default");
            }
        }

        String alphaNumeric = props.getProperty("alphanumeric");
        // "yes" wraps the collation built so far, and "codepoint" discards it and wraps codepoint
        // order instead. "no" or an absent value leaves it unchanged.
        if (alphaNumeric != null && !"no".equals(alphaNumeric)) {
            switch (alphaNumeric) {
                case "yes":
                    collation = new AlphanumericCollation(collation);
                    break;
                case "codepoint":
                    collation = new AlphanumericCollation(CodepointCollation.getInstance());
                    break;
                default:
                    throw new XPathException("alphanumeric must be yes, no, or codepoint");
            }
        }
        return collation;
    }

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
            // Every character, the first included, is tested with isNameChar, and a colon is
            // accepted at any position.
            char ch = s.charAt(i++);
            if (CharUtil.isHighSurrogate(ch)) {
                char lowSurrogate = s.charAt(i++);
                int c = CharUtil.combine(ch, lowSurrogate);
                if (!XmlCharClass.isNameChar(c)) {
                    return false;
                }
            } else if (ch == ':') {
                // colons are allowed
            } else if (!XmlCharClass.isNameChar(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses an attribute value template into an expression.
     * Literal text and the expressions within curly braces are parsed into
     * components, which are combined with a concat() call where there is more than one.
     *
     * @param avt     String the attribute value template to be expanded
     * @param env     StaticContext for compiling expression, informed also the AVT
     * @return Expression expression to be executed at run-time
     */

    @SneakyThrows
    public static Expression3 parseTemplate(String avt, AvtContext env) {

        int version = env.getVersion();

        // Components are StringLiterals or compiled expressions, kept in source order. last marks
        // where pending literal text begins, and c0 marks where the next brace search starts.
        List components = new ArrayList(5);
        int last = 0;
        int c0 = 0;
        int len = avt.length();

        while (c0 < len) {
            int c1 = avt.indexOf("{", c0);        // find next opening brace "{..."
            int c2 = avt.indexOf("{{", c0);       // find next opening brace "{{"
            int c3 = avt.indexOf("}", c0);        // find next closing brace "...}"
            int c4 = avt.indexOf("}}", c0);       // find next closing brace "}}"
            // No brace is left from c0 on, so the rest from last is literal.
            if ((c1 < 0 || len < c1) && (c3 < 0 || len < c3)) {
                addLiteral(components, avt, last, len);

                break;
            }

            // A closing brace before any opening one must be "}}". One "}" is kept as literal and
            // both are skipped, so "a}}b" yields "a}" and then "b".
            if (c3 >= 0 && (c1 < 0 || c3 < c1)) {
                if (c3 == c4) {
                    addLiteral(components, avt, last, c3 + 1);
                    last = c3 + 2;
                    c0 = last;
                    continue;
                }
                XPathException err = new XPathException(
                        "Closing curly brace in attribute value template \"" +
                                avt.substring(0, len) + "\" must be doubled");
                err.setErrorCode("XTSE0370");
                err.c=true;
                throw err;
            }

            // "{{" stands for a literal "{" and is handled the same way as "}}".
            if (c2 >= 0 && c2 == c1) {
                addLiteral(components, avt, last, c2 + 1);
                last = c2 + 2;
                c0 = last;
                continue;
            }

            if (c1 >= 0) {
                if (c1 > last) {
                    addLiteral(components, avt, last, c1);
                }

                env.getStaticContext();
                XPathParser2 parser = Configuration2.createParser("XP", false, version);
                parser.setOptions(0, 31);
                parser.lenient = true;
                // 215 is the token that ends the embedded expression (closing curly brace)
                Expression3 exp = parser.parse(avt, c1 + 1, 215, env);
                exp.setBaseURI(env.getBaseURI());
                exp = exp.reduce();
                // The parse stops at the closing brace, so scanning resumes one past its offset.
                // For "x{$a}y" the brace is at 4 and scanning resumes at 5.
                last = parser.getEndPosition().offset + 1;
                c0 = last;
                // In a stylesheet with a ContextBinding, a constant of one atomic value or of two
                // atomic values triggers a warning that the braces were probably meant to be
                // doubled. That is what text such as {3} or {2,5} parses to.
                boolean flaggedMaybeBadRegex = false;
                if (env instanceof StylesheetContext) {
                    StylesheetContext sc = (StylesheetContext) env;
                    if (sc.binding instanceof ContextBinding) {
                        if (exp instanceof ValueExpression) {
                            ItemSequence eitemseq = ((ValueExpression) exp).getValue();
                            if (eitemseq instanceof AtomicValue || (eitemseq.size() == 2
                                    && eitemseq.getItemAt(0) instanceof AtomicValue
                                    && eitemseq.getItemAt(1) instanceof AtomicValue)) {
                                flaggedMaybeBadRegex = true;
                            }
                        }
                    }
                }
                if (flaggedMaybeBadRegex) {
                    env.reportWarning("Found {" + literalText(exp) + "} in regex attribute: perhaps {{" + literalText(exp) + "}} was intended? " +
                            "(The attribute is an AVT, so curly braces should be doubled)", exp.getLocation());
                }

                // In instruction attributes, a non-simple expression is collapsed to one item when
                // its cardinality is not deterministic. It is atomized when it has no
                // sub-expressions, and wrapped in an exactly-one check when its type does not
                // already match.
                if (env.isInstructionAttribute()) {
                    if (!(ValueExpression.isSimpleValue(exp))) {
                        ItemType req = env.getStaticContext().getItemType();
                        if (!exp.getCardinality().isDeterministic()) {
                            // Not necessarily a singleton value
                            exp = SequenceCollapser.collapse(exp, null);
                        }
                        if (ArrayUtils.isNullOrEmpty(exp.getSubExpressions())) {
                            exp = Atomizer.atomize(exp);
                        }

                        if (!req.matches(exp.getCardinality(), Cardinality2.ONE)) {
                            exp = new TypeCheckExpression(exp, Cardinality2.ONE);
                            ((TypeCheckExpression) exp).check(env.getStaticContext(), false);
                        }
                    }
                    components.add(exp);
                } else {
                    // a non instruction attribute - coerce the result against a string literal
                    exp = Coercion.coerce(exp, new StringLiteral(Constants.EMPTY_STRING), env);
                    exp = exp.reduce();

                    components.add(exp);
                }

            } else {
                throw new IllegalStateException("Internal error parsing AVT");
            }
        }

        Expression3 result;
        // An empty template yields an empty string literal, and a single component is returned
        // without concat. More are joined, so "a{$x}b" becomes concat("a", $x, "b").
        if (components.isEmpty()) {
            result = new StringLiteral(Constants.EMPTY);
        } else if (components.size() == 1) {
            result = ((Expression3) components.get(0)).reduce();
        } else {
            Expression3[] args = new Expression3[components.size()];
            components.toArray(args);
            result = FunctionLibrary.bind("concat", new ConcatContext(env), args);
            result = result.reduce();
        }
        result.setLocation(env.getLocation());
        return result;
    }

    private static String literalText(Expression3 exp){
        String s = "";
        if (exp instanceof ValueExpression) {
            ItemSequence eitemseq = ((ValueExpression) exp).getValue();
            // Any other shape gives "". Two atomic values are joined with a comma, for example
            // "2,5".
            if (eitemseq instanceof AtomicValue){
                s = eitemseq.toString();
            } else if (eitemseq.size() == 2
                    && eitemseq.getItemAt(0) instanceof AtomicValue
                    && eitemseq.getItemAt(1) instanceof AtomicValue) {
                s = eitemseq.getItemAt(0) + "," + eitemseq.getItemAt(1);
            }
        }
        return s;
    }

    private static void addLiteral(List components, String avt, int start, int end) {
        // Empty ranges add nothing, so adjacent expressions such as "{$a}{$b}" get no empty
        // literal between them.
        if (start < end) {
            components.add(new StringLiteral(avt.substring(start, end)));
        }
    }

}
