/*
 * Models a mutable XML element tree. Each node splits its qualified name into a local name, holds
 * an optional typed value, and keeps child and attribute lists that are created on first use, with
 * parent links set by the add and remove methods. Reads go through XPath, compiled on each call,
 * and the typed getters parse the selected text and rethrow failures unchecked through
 * sneakyThrow. A smaller path language (findOrCreateNode, parseStep, parsePredicate, findMatches)
 * walks or builds a child chain one step at a time. Merging, child removal and equals all rely on
 * matchesElement, which compares names and attribute values with names matched case-insensitively.
 */
package app.core;

import arc.dtype.DataTypeFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Fields are public and read directly by other code. The children and attributes lists stay null
 * until the first add, so the methods here check for null before iterating.
 */
public final class XmlElement extends BaseAttribute implements CollectionFilter2 {
    public XmlElement parent;
    public String qualifiedName;
    public String localName;
    public Object value;
    /**
     * Null until addChild, addChildren or findOrCreateNode creates it, so callers must treat null
     * and empty alike.
     */
    public ArrayList<XmlElement> children = null;
    /**
     * Null until the first addAttribute; attributeCount and the lookups treat null as no
     * attributes.
     */
    public ArrayList<Attribute> attributes = null;
    private boolean closed;

    /**
     * The value starts null, so hasValue is false and getValue returns null until a value is set.
     */
    public XmlElement(final String qualifiedName) {
        this.parent = null;
        this.setQualifiedName(qualifiedName);
        this.value = null;
        this.closed = false;
    }

    /**
     * The object is stored as is; conversion to text happens later in getValue or getValueWith.
     */
    public XmlElement(final String qualifiedName, final Object trueValue) {
        this.parent = null;
        this.setQualifiedName(qualifiedName);
        this.value = trueValue;
        this.closed = false;
    }

    /**
     * Deep copy that rebuilds every attribute from its formatted text and the element value from
     * getValue. The copy therefore holds strings, not the original typed objects. Children are
     * copied recursively and re-parented through addChild.
     */
    public XmlElement copy() {
        final XmlElement copy = new XmlElement(this.qualifiedName, this.getValue());
        if (this.attributes != null) {
            for (final Attribute attr : (ArrayList<Attribute>) this.attributes) {
                copy.addAttribute(new Attribute(attr.qualifiedName, attr.formatValue((AttributeContext)null)));
            }
        }
        if (this.children != null) {
            for (final XmlElement el : (ArrayList<XmlElement>) this.children) {
                copy.addChild(el.copy());
            }
        }
        return copy;
    }
    
    @Override
    public XmlElement getParent() {
        return this.parent;
    }
    
    @Override
    public String getLocalName() {
        return this.localName;
    }

    public String toPathWithAttributes() {
        String rc = this.qualifiedName;
        if (this.attributes != null && this.attributes.size() > 0) {
            rc = rc + "[";
            for (int a = 0; a < this.attributes.size(); ++a) {
                if (a > 0) {
                    rc = rc + " and ";
                }
                final Attribute attr = (Attribute) this.attributes.get(a);
                rc = rc + "@" + attr.localName + "='" + StringJoiner.escapeSingleQuoted(attr.formatValue((AttributeContext)null)) + "'";
            }
            rc += "]";
        }
        return rc;
    }
    
    @Override
    public String getQualifiedName() {
        return this.qualifiedName;
    }

    /**
     * Display form with no quoting or escaping, so the result is not a valid path. For example,
     * item with id=7 and type=x gives item[id=7, type=x].
     */
    public String toPathWithAttributeValues() {
        String rc = this.qualifiedName;
        if (this.attributes != null && this.attributes.size() > 0) {
            rc = rc + "[";
            for (int a = 0; a < this.attributes.size(); ++a) {
                if (a > 0) {
                    rc = rc + ", ";
                }
                final Attribute attr = (Attribute) this.attributes.get(a);
                rc = rc + attr.localName + "=" + attr.formatValue((AttributeContext)null);
            }
            rc += "]";
        }
        return rc;
    }

    /**
     * True whenever a value object is held, whatever its type.
     */
    public boolean hasValue() {
        if (this.value == null) {
            return false;
        }
        return true;
    }
    
    /**
     * StringKey2 values are unwrapped through their value field; any other object is turned into
     * text by DataTypeFactory.toText.
     */
    @Override
    public String getValue() {
        if (this.value == null) {
            return null;
        }
        if (this.value instanceof StringKey2) {
            return ((StringKey2)this.value).value;
        }
        return DataTypeFactory.toText(this.value);
    }
    
    /**
     * Like getValue, but formats with the definition's type when a definition is given.
     */
    public String getValueWith(final ElementDefinition elDef) {
        if (this.value == null) {
            return null;
        }
        if (this.value instanceof StringKey2) {
            return ((StringKey2)this.value).value;
        }
        String rc;
        if (elDef == null) {
            final FlagHolder context = XmlDoc.currentContext();
            if (context != null) {
                rc = DataTypeFactory.toText(this.value);
            }
            else {
                rc = DataTypeFactory.toText(this.value);
            }
        }
        else {
            // Any Throwable raised by the type's formatter is swallowed, and the plain toText
            // rendering is used instead.
            try {
                rc = elDef.getType().format(this.value);
            }
            catch (Throwable t) {
                rc = DataTypeFactory.toText(this.value);
            }
        }
        return rc;
    }
    
    public String[] getValuesWith(final ElementDefinition elDef) {
        if (this.value == null) {
            return null;
        }
        String[] rc = null;
        if (elDef == null) {
            rc = null;
        }
        else {
            try {
                final ValueType vt = elDef.getType();
                rc = null;
            }
            catch (Throwable t) {
                rc = null;
            }
        }
        return rc;
    }
    
    @Override
    public String toString() {
        // Writes compressed output with no definition and no rewriter.
        return this.toXmlString(null, true, (ContentRewriter)null);
    }

    /**
     * Serialises through a pooled writer. The finally block returns the writer to BufferPool even
     * when writing fails; the failure is logged and null is returned instead of being thrown.
     */
    public String toXmlString(final ElementDefinition elDef, final boolean compress, final ContentRewriter rewriter) {
        final StringXmlWriter sw = BufferPool.acquire();
        try {
            sw.writeNode(this, elDef, compress, rewriter);
            return sw.toXmlString();
        }
        catch (Throwable t) {
            ErrorLog.logError("XML convert to string error", t);
            return null;
        }
        finally {
            BufferPool.release(sw);
        }
    }
    
    /**
     * Replaces any typed value with the plain string.
     */
    @Override
    public void setValue(final String value) {
        this.value = value;
    }
    
    /**
     * The expression is compiled on every call, with no caching here.
     */
    public List selectNodes(final String pathExpr) throws ExSyntaxError, XPath.ExInvalid {
        final XPath xpath = XPath.compile(pathExpr);
        return xpath.selectList(this);
    }
    
    /**
     * Returns the first match, or null when nothing matches; selectValue relies on that null.
     */
    public BaseAttribute selectNode(final String pathExpr) throws ExSyntaxError, XPath.ExInvalid {
        final XPath xpath = XPath.compile(pathExpr);
        return xpath.selectFirst(this);
    }
    
    public String selectValue(final String pathExpr) throws ExSyntaxError, XPath.ExInvalid {
        final BaseAttribute node = this.selectNode(pathExpr);
        if (node == null) {
            return null;
        }
        return node.getValue();
    }
    
    public String getText(final String xpath) throws ExSyntaxError, XPath.ExInvalid {
        return this.selectValue(xpath);
    }
    
    /**
     * The default is used only when selectValue returns null, meaning no node matched or the node
     * had no value. Any non-null text found is returned unchanged.
     */
    public String getTextOrDefault(final String xpath, final String defValue) throws ExSyntaxError, XPath.ExInvalid {
        String value = this.selectValue(xpath);
        if (value == null) {
            value = defValue;
        }
        return value;
    }
    
    /**
     * There is no default: a missing node's null is passed to parseBooleanStrict as well, and any
     * Throwable it raises is reported with the path and value.
     */
    public boolean getBooleanOrThrow(final String xpath) {
        try {
            final String value = this.selectValue(xpath);
            try {
                return BooleanType.parseBooleanStrict(value);
            }
            catch (Throwable e) {
                // This checked Exception is caught by the outer catch and rethrown through
                // sneakyThrow, so callers receive it undeclared. XPath syntax errors take the same
                // route.
                throw new Exception(String.valueOf(String.valueOf(new StringBuilder("XPath ").append(xpath).append(" (value=").append(value).append(") is not a boolean."))));
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * A missing node gives defValue. Otherwise parseBooleanObject is called with null as its own
     * fallback.
     */
    public Boolean getBooleanObject(final String xpath, final Boolean defValue) {
        try {
            final String value = this.selectValue(xpath);
            if (value == null) {
                return defValue;
            }
            try {
                return BooleanType.parseBooleanObject(value, null);
            }
            catch (Throwable e) {
                throw new Exception(String.valueOf(String.valueOf(new StringBuilder("XPath ").append(xpath).append(" (value=").append(value).append(") is not a boolean."))));
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * The caller's default serves twice: once for a missing node and once as the fallback passed
     * to parseBoolean.
     */
    public boolean getBoolean(final String xpath, final boolean defValue) {
        try {
            final String value = this.selectValue(xpath);
            if (value == null) {
                return defValue;
            }
            try {
                return BooleanType.parseBoolean(value, defValue);
            }
            catch (Throwable e) {
                throw new Exception(String.valueOf(String.valueOf(new StringBuilder("XPath ").append(xpath).append(" (value=").append(value).append(") is not a boolean."))));
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * A missing node passes null to IntegerType.parseValue, and any failure is reported with the
     * path.
     */
    public int getInt(final String xpath) {
        try {
            final String value = this.selectValue(xpath);
            try {
                return IntegerType.parseValue(value);
            }
            catch (Throwable e) {
                throw new Exception(String.valueOf(String.valueOf(new StringBuilder("XPath ").append(xpath).append(" (value=").append(value).append(") is not an integer."))));
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Only a missing node yields the default; text that is present but not an integer still
     * throws.
     */
    public int getIntOrDefault(final String xpath, final int defValue) {
        try {
            final String value = this.selectValue(xpath);
            if (value == null) {
                return defValue;
            }
            try {
                return IntegerType.parseValue(value);
            }
            catch (Throwable e) {
                throw new Exception(String.valueOf(String.valueOf(new StringBuilder("XPath ").append(xpath).append(" (value=").append(value).append(") is not an integer."))));
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Parses this element's own value rather than a path result, and names the element's local
     * name in the error.
     */
    public long getLongValue() {
        try {
            try {
                return LongType.parseLong(this.getValue());
            }
            catch (Throwable e) {
                throw new Exception(String.valueOf(String.valueOf(new StringBuilder("Element ").append(this.localName).append(" (value=").append(this.getValue()).append(") is not a long integer."))));
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * There is no default, so a missing node reaches LongType.parseLong as null.
     */
    public long getLongAt(final String xpath) {
        try {
            final String value = this.selectValue(xpath);
            try {
                return LongType.parseLong(value);
            }
            catch (Throwable e) {
                throw new Exception(String.valueOf(String.valueOf(new StringBuilder("XPath ").append(xpath).append(" (value=").append(value).append(") is not a long integer."))));
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Returns a boxed result, so a Long default, which may itself be null, can signal absence.
     */
    public Long getLongObject(final String xpath, final Long defValue) {
        try {
            final String value = this.selectValue(xpath);
            if (value == null) {
                return defValue;
            }
            try {
                return LongType.parseLong(value);
            }
            catch (Throwable e) {
                throw new Exception(String.valueOf(String.valueOf(new StringBuilder("XPath ").append(xpath).append(" (value=").append(value).append(") is not a long integer."))));
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Same as getLongObject but with a primitive default.
     */
    public long getLongOrDefault(final String xpath, final long defValue) {
        try {
            final String value = this.selectValue(xpath);
            if (value == null) {
                return defValue;
            }
            try {
                return LongType.parseLong(value);
            }
            catch (Throwable e) {
                throw new Exception(String.valueOf(String.valueOf(new StringBuilder("XPath ").append(xpath).append(" (value=").append(value).append(") is not a long integer."))));
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Every selected item is cast to String and parsed in order, and the first bad item aborts the
     * whole call. A null selection returns null, not an empty list.
     */
    public List getLongList(final String xpath) {
        try {
            final Collection values = this.selectNodeSet(xpath, false);
            if (values == null) {
                return null;
            }
            final List rc = new ArrayList(values.size());
            for (final String valueAtNode : (Collection<String>) values) {
                try {
                    rc.add(LongType.parseLong(valueAtNode));
                }
                catch (Throwable e) {
                    throw new Exception(String.valueOf(String.valueOf(new StringBuilder("XPath ").append(xpath).append(" (value=").append(valueAtNode).append(") is not a long integer."))));
                }
            }
            return rc;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * A missing node passes null to DoubleType.parseDouble and is reported with the path.
     */
    public double getDouble(final String xpath) {
        try {
            final String value = this.selectValue(xpath);
            try {
                return DoubleType.parseDouble(value);
            }
            catch (Throwable e) {
                throw new Exception(String.valueOf(String.valueOf(new StringBuilder("XPath ").append(xpath).append(" (value=").append(value).append(") is not a double-precision floating point number."))));
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Only a missing node yields valueIfMissing; text that is present but unparsable still throws.
     */
    public double getDoubleOrDefault(final String xpath, final double valueIfMissing) {
        try {
            final String value = this.selectValue(xpath);
            if (value == null) {
                return valueIfMissing;
            }
            try {
                return DoubleType.parseDouble(value);
            }
            catch (Throwable e) {
                throw new Exception(String.valueOf(String.valueOf(new StringBuilder("XPath ").append(xpath).append(" (value=").append(value).append(") is not a floating point number."))));
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Looks for a millisec attribute on this element as an exact timestamp that overrides the
     * text.
     */
    public Date getDate(final String xpath, final Date defValue) {
        return this.parseDate(xpath, "millisec", defValue);
    }

    /**
     * A null xpath reads this element's own value; otherwise the path result is used. Null text
     * returns defValue before the attribute is consulted.
     */
    private Date parseDate(final String xpath, String millisecAttrName, final Date defValue) {
        try {
            final String value = (xpath == null) ? this.getValue() : this.selectValue(xpath);
            if (value == null) {
                return defValue;
            }
            // The attribute is looked up on this element, not on the node the xpath selected. When
            // present it wins over the text: millisec='1000', for example, gives one second after
            // the epoch. A Long.parseLong failure here skips the date message below and reaches
            // sneakyThrow directly.
            final Attribute attr = this.getAttribute(millisecAttrName);
            if (attr != null) {
                return new Date(Long.parseLong(attr.formatValue((AttributeContext)null)));
            }
            try {
                return DateType.parseDate(value);
            }
            catch (Throwable e) {
                throw new Exception(String.valueOf(String.valueOf(new StringBuilder("Element ").append(this.localName).append(" (value=").append(value).append(") is not a recognized date: ").append(e.getMessage()))));
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * A null list counts as zero matches.
     */
    public int countNodes(final String xpath) throws ExSyntaxError, XPath.ExInvalid {
        final Collection list = this.selectNodeList(xpath);
        if (list == null) {
            return 0;
        }
        return list.size();
    }
    
    /**
     * getLongList treats each item of the returned collection as a String.
     */
    public Collection selectNodeSet(final String xpath, final boolean unique) throws ExSyntaxError, XPath.ExInvalid {
        final XPath xp = XPath.compile(xpath);
        return xp.select(this, false);
    }
    
    /**
     * Walks or builds a path one step per recursion. For example, a/b[2]/c splits at the first
     * slash into step a and rest b[2]/c. The step is parsed, looked up among the children, created
     * if allowed, and the rest is resolved from that child. The result is null as soon as a step
     * neither matches nor can be created.
     */
    public XmlElement findOrCreateNode(String trimmedPath, final boolean create) throws XmlDoc.ExInvalidPathSyntax {
        trimmedPath = XPath.trimSlashes(trimmedPath);
        final int slash = trimmedPath.indexOf(47);
        String step;
        String rest;
        if (slash == -1) {
            step = trimmedPath;
            rest = null;
        }
        else {
            step = trimmedPath.substring(0, slash);
            rest = trimmedPath.substring(slash + 1);
        }
        final ParseOptions opt = parseStep(step);
        XmlElement rc = null;
        // The raw step is compared, so only a bare dot selects this element; a bracketed dot goes
        // through the child search.
        if (step.equals(".")) {
            rc = this;
        }
        else {
            if (this.children != null) {
                // findMatches indexes children directly, so it is only called when the list
                // exists.
                rc = this.findFirst(opt);
            }
            // Only plain name steps are created. parseStep sets namespaceAware for any bracket, so
            // indexed or predicated steps that fail to match return null even with create set.
            if (rc == null && create && !opt.namespaceAware) {
                if (this.children == null) {
                    this.children = new ArrayList(1);
                }
                // The new child takes only the name part of the step, without the bracket text.
                rc = new XmlElement(opt.encoding);
                rc.setParent(this);
                this.children.add(rc);
            }
        }
        if (rc != null && rest != null) {
            rc = rc.findOrCreateNode(rest, create);
        }
        return rc;
    }
    
    public boolean hasChildren() {
        // Goes through childCount so that a null list counts as no children.
        if (this.childCount() == 0) {
            return false;
        }
        return true;
    }
    
    private int childCount() {
        if (this.children == null) {
            return 0;
        }
        return this.children.size();
    }
    
    /**
     * With no child list, any index throws ArrayIndexOutOfBoundsException(0); otherwise
     * ArrayList.get enforces the bounds.
     */
    public XmlElement getChild(final int i) {
        if (this.children == null) {
            throw new ArrayIndexOutOfBoundsException(0);
        }
        return (XmlElement)this.children.get(i);
    }
    
    /**
     * Same behaviour as selectNodes.
     */
    public List selectNodeList(final String pathExpr) throws ExSyntaxError, XPath.ExInvalid {
        final XPath xpath = XPath.compile(pathExpr);
        return xpath.selectList(this);
    }
    
    /**
     * A name containing a colon is compared with each qualified name, any other name with each
     * local name, ignoring case in both. For example, lang matches xml:lang, but xml:lang does not
     * match a bare lang.
     */
    public boolean hasAttribute(final String attrName) {
        if (this.attributes == null) {
            return false;
        }
        final boolean isQualified = attrName.indexOf(58) != -1;
        for (final Attribute a : (ArrayList<Attribute>) this.attributes) {
            if (isQualified) {
                if (a.qualifiedName.equalsIgnoreCase(attrName)) {
                    return true;
                }
                continue;
            }
            else {
                if (a.localName.equalsIgnoreCase(attrName)) {
                    return true;
                }
                continue;
            }
        }
        return false;
    }
    
    /**
     * Uses the same matching as hasAttribute and returns the first match in insertion order, or
     * null.
     */
    public Attribute getAttribute(final String attrName) {
        if (this.attributes == null) {
            return null;
        }
        final boolean isQualified = attrName.indexOf(58) != -1;
        for (final Attribute a : (ArrayList<Attribute>) this.attributes) {
            if (isQualified) {
                if (a.qualifiedName.equalsIgnoreCase(attrName)) {
                    return a;
                }
                continue;
            }
            else {
                if (a.localName.equalsIgnoreCase(attrName)) {
                    return a;
                }
                continue;
            }
        }
        return null;
    }
    
    private int attributeCount() {
        if (this.attributes == null) {
            return 0;
        }
        return this.attributes.size();
    }
    
    /**
     * Builds a flat array with the qualified name at even indexes and the formatted value at odd
     * ones. Two attributes give length 4 (size << 1). Returns null when there are no attributes.
     */
    public String[] getAttributePairs() {
        if (this.attributeCount() == 0) {
            return null;
        }
        final String[] pairs = new String[this.attributes.size() << 1];
        int i = 0;
        for (int a = 0; a < this.attributes.size(); ++a) {
            final Attribute attr = (Attribute) this.attributes.get(a);
            pairs[i++] = attr.qualifiedName;
            pairs[i++] = attr.formatValue((AttributeContext)null);
        }
        return pairs;
    }

    /**
     * Builds the same layout as getAttributePairs.
     */
    public String[] getAttributePairsWith(final ElementDefinition elDef, final ContentRewriter rewriter) {
        if (this.attributeCount() == 0) {
            return null;
        }
        final String[] pairs = new String[this.attributes.size() << 1];
        int i = 0;
        for (int a = 0; a < this.attributes.size(); ++a) {
            final Attribute attr = (Attribute) this.attributes.get(a);
            pairs[i++] = attr.qualifiedName;
            String value = attr.formatValue((AttributeContext)null);
            // The rewriter replaces a value only when a definition is given and that definition
            // knows the attribute by qualified name. Any Throwable from the rewriter is swallowed,
            // and the formatted value is kept.
            if (elDef != null && rewriter != null) {
                final AttributeContext attrDef = elDef.findAttribute(attr.qualifiedName);
                if (attrDef != null) {
                    try {
                        value = rewriter.getAttributeValue();
                    }
                    catch (Throwable t) {}
                }
            }
            pairs[i++] = value;
        }
        return pairs;
    }
    
    /**
     * A null element is ignored. The element is not removed from an earlier parent's list, so
     * after this call that list can still hold it while its parent link points here.
     */
    public void addChild(final XmlElement el) {
        if (el == null) {
            return;
        }
        if (this.children == null) {
            this.children = new ArrayList(4);
        }
        this.children.add(el);
        el.setParent(this);
    }
    
    /**
     * Null entries are skipped. A new list is sized to the collection, but an existing list is
     * appended to.
     */
    public void addChildren(final Collection nodes) {
        if (nodes == null) {
            return;
        }
        if (this.children == null) {
            this.children = new ArrayList(nodes.size());
        }
        for (final XmlElement el : (Collection<XmlElement>) nodes) {
            if (el != null) {
                el.setParent(this);
                this.children.add(el);
            }
        }
    }
    
    /**
     * Moves nothing and copies nothing: the children become shared, their parent links switch to
     * this element, and node still lists them.
     */
    public void addChildrenOf(final XmlElement node) {
        if (node == null) {
            return;
        }
        if (node.children != null) {
            for (final XmlElement el : (Collection<XmlElement>) node.children) {
                this.addChild(el);
            }
        }
    }
    
    /**
     * The first attribute skips the duplicate check because the list is new. Later ones are
     * rejected when getAttribute finds the qualified name under its colon and case rules.
     */
    public void addAttribute(final Attribute attr) {
        if (this.attributes == null) {
            this.attributes = new ArrayList(2);
        }
        else if (this.getAttribute(attr.qualifiedName) != null) {
            throw new IllegalArgumentException(String.valueOf(String.valueOf(new StringBuilder("Attribute ").append(attr.localName).append(" has already been added to the element ").append(this.localName))));
        }
        this.attributes.add(attr);
        attr.parent = this;
    }
    
    /**
     * Removes only the first entry equal to attr under Attribute.equals, and clears that entry's
     * parent link.
     */
    public void removeAttribute(final Attribute attr) {
        if (this.attributes == null) {
            return;
        }
        final Iterator it = this.attributes.iterator();
        while (it.hasNext()) {
            final Attribute a = (Attribute) it.next();
            if (attr.equals(a)) {
                it.remove();
                a.parent = null;
                break;
            }
        }
    }
    
    /**
     * Matches with matchesElement, so the first child with the same name and attribute values is
     * removed even if it is a different object with different value or children.
     */
    public boolean removeChild(final XmlElement node) {
        if (this.children == null) {
            return false;
        }
        final Iterator it = this.children.iterator();
        while (it.hasNext()) {
            final XmlElement el = (XmlElement) it.next();
            if (node.matchesElement(el)) {
                it.remove();
                el.setParent(null);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Requires the same name and attributes through matchesElement, then ordered child-by-child
     * equality through deepEquals. The element's own value is not compared at this level.
     */
    @Override
    public boolean equals(final Object x) {
        final XmlElement el = (XmlElement)x;
        return this.matchesElement(el) && this.deepEquals(el, false, true);
    }
    
    /**
     * Names are compared ignoring case, and attribute counts must be equal. Each attribute of el
     * except merge-control must exist here by local name with a null-safe equal formatted value.
     * For example, a[id=1, merge-control=add] matches a[id=1, merge-control=x], because
     * merge-control still counts toward the sizes but its value is skipped.
     */
    private boolean matchesElement(final XmlElement el) {
        if (!this.qualifiedName.equalsIgnoreCase(el.qualifiedName)) {
            return false;
        }
        if (this.attributeCount() != el.attributeCount()) {
            return false;
        }
        if (el.attributes != null) {
            for (final Attribute a : (List<Attribute>) el.attributes) {
                if (a.localName.equalsIgnoreCase("merge-control")) {
                    continue;
                }
                final Attribute myAttr = this.getAttribute(a.localName);
                if (myAttr == null) {
                    return false;
                }
                if (!StringJoiner.equalsNullSafe(a.formatValue((AttributeContext)null), myAttr.formatValue((AttributeContext)null))) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Compares children pairwise by position. A childless element with orderInsensitive set equals
     * anything; otherwise the child counts must be equal.
     */
    private boolean deepEquals(final XmlElement el, final boolean orderInsensitive, final boolean matchChildCount) {
        final int myCount = this.childCount();
        final int otherCount = el.childCount();
        if (myCount == 0) {
            if (orderInsensitive) {
                return true;
            }
            if (otherCount == 0) {
                return true;
            }
            return false;
        }
        else {
            if (otherCount == 0) {
                return false;
            }
            if (myCount != otherCount) {
                return false;
            }
            final List myChildren = this.children;
            final List en = el.children;
            if (myChildren == null || en == null) {
                return true;
            }
            for (int i = 0; i < myChildren.size(); ++i) {
                final XmlElement child1 = (XmlElement) myChildren.get(i);
                final XmlElement child2 = (XmlElement) en.get(i);
                // Each pair must agree on name (ignoring case), attribute list size and order
                // under Attribute.equals, and value (null-safe) before recursing into their
                // children.
                if (!child1.equalsQualifiedNameIgnoreCase(child2.qualifiedName)) {
                    return false;
                }
                if (child1.attributes == null && child2.attributes != null) {
                    return false;
                }
                if (child1.attributes != null && child2.attributes == null) {
                    return false;
                }
                if (child1.attributes != null) {
                    if (child1.attributes.size() != child2.attributes.size()) {
                        return false;
                    }
                    for (int j = 0; j < child1.attributes.size(); ++j) {
                        if (!((Attribute) child1.attributes.get(j)).equals(child2.attributes.get(j))) {
                            return false;
                        }
                    }
                }
                if (!StringJoiner.equalsNullSafe(child1.getValue(), child2.getValue())) {
                    return false;
                }
                if (!child1.deepEquals(child2, orderInsensitive, true)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * This element takes master's value as text. When it has no children, master's children are
     * attached as they are, not copied. Otherwise each master child merges into the first unused
     * matching child, or is appended when none remains.
     */
    public void mergeFrom(final XmlElement master) {
        if (master == null) {
            return;
        }
        this.value = master.getValue();
        if (master.children == null) {
            return;
        }
        if (this.children == null) {
            final Iterator iterator = master.children.iterator();
            while (iterator.hasNext()) {
                final XmlElement child = (XmlElement) iterator.next();
                this.addChild(child);
            }
        }
        else {
            // Slots in this working copy are nulled once used, so an existing child absorbs at
            // most one master child. For example, with two identical master children and one
            // matching existing child, the first merges and the second is appended.
            final Vector copy = new Vector(this.children);
            for (final XmlElement source : (ArrayList<XmlElement>) master.children) {
                boolean match = false;
                for (int j = 0; j < copy.size(); ++j) {
                    final XmlElement existing = (XmlElement) copy.get(j);
                    if (existing != null) {
                        if (!existing.matchesElement(source)) {
                            continue;
                        }
                        existing.mergeFrom(source);
                        copy.set(j, (Object)null);
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    this.addChild(source);
                }
            }
        }
    }

    /**
     * Same as mergeFrom, but a master child whose getMergeControl is 2 is appended without looking
     * for a match, and recursion keeps the controlled rules.
     */
    public void mergeFromControlled(final XmlElement master) {
        if (master == null) {
            return;
        }
        this.value = master.getValue();
        if (master.children == null) {
            return;
        }
        if (this.children == null) {
            final Iterator iterator = master.children.iterator();
            while (iterator.hasNext()) {
                final XmlElement child = (XmlElement) iterator.next();
                this.addChild(child);
            }
        }
        else {
            final Vector copy = new Vector(this.children);
            for (final XmlElement source : (ArrayList<XmlElement>) master.children) {
                int mcmode = source.getMergeControl();
                boolean match = false;
                if (mcmode == 1) {
                    for (int j = 0; j < copy.size(); ++j) {
                        final XmlElement existing = (XmlElement) copy.get(j);
                        if (existing != null) {
                            if (!existing.matchesElement(source)) {
                                continue;
                            }
                            existing.mergeFromControlled(source);
                            copy.set(j, (Object)null);
                            match = true;
                            break;
                        }
                    }
                }
                if (!match) {
                    this.addChild(source);
                }
            }
        }
    }

    /**
     * Returns 2 when a merge-control attribute's value equals add, ignoring case, and 1 in every
     * other case, including when the attribute is absent.
     */
    public int getMergeControl() {
        final int merge = 1;
        final Attribute attrMergeControl = this.getAttribute("merge-control");
        if (attrMergeControl != null && attrMergeControl.formatValue((AttributeContext)null).equalsIgnoreCase("add")) {
            return 2;
        }
        return merge;
    }

    /**
     * Strips merge-control from this element and then from every descendant, parent before
     * children.
     */
    public void removeMergeControl() {
        final Attribute attrMergeControl = this.getAttribute("merge-control");
        if (attrMergeControl != null) {
            this.removeAttribute(attrMergeControl);
        }
        if (this.children != null) {
            for (final XmlElement e : (ArrayList<XmlElement>) this.children) {
                e.removeMergeControl();
            }
        }
    }
    
    /**
     * The local name is the text after the first colon: ns:item gives local name item and
     * qualified name ns:item. A null name clears both fields.
     */
    public void setQualifiedName(final String qualifiedName) {
        if (qualifiedName == null) {
            this.localName = null;
            this.qualifiedName = null;
        }
        else {
            final int colon = qualifiedName.indexOf(58);
            if (colon == -1) {
                this.localName = qualifiedName;
                this.qualifiedName = qualifiedName;
            }
            else {
                this.localName = qualifiedName.substring(colon + 1);
                this.qualifiedName = qualifiedName;
            }
        }
    }
    
    // Parses one path step: name, name[index], name[@attr='value'] or name[child='value'].
    private static ParseOptions parseStep(final String currentStep) throws XmlDoc.ExInvalidPathSyntax {
        final ParseOptions opt = new ParseOptions((byte) 0);
        opt.encoding = currentStep;
        // Any bracket sets namespaceAware, which findOrCreateNode reads to refuse to create the
        // step.
        final int brackStart = opt.encoding.indexOf("[");
        if (brackStart != -1) {
            opt.namespaceAware = true;
            if (!opt.encoding.endsWith("]")) {
                throw new XmlDoc.ExInvalidPathSyntax(currentStep, "missing closing ]");
            }
            // Takes the text between the first [ and the final ], and keeps only the text before
            // the bracket as the name.
            final String bracketText = opt.encoding.substring(brackStart + 1, opt.encoding.length() - 1);
            opt.encoding = opt.encoding.substring(0, brackStart);
            // For example, @id='7' sets prefix id and suffix 7, which findMatches uses as an
            // attribute test.
            if (bracketText.startsWith("@")) {
                parsePredicate(opt, bracketText.substring(1));
            }
            else {
                // Empty brackets also count as all digits, so Integer.parseInt receives empty text
                // and throws NumberFormatException.
                boolean isNumber = true;
                for (int j = 0; j < bracketText.length(); ++j) {
                    if (!Character.isDigit(bracketText.charAt(j))) {
                        isNumber = false;
                        break;
                    }
                }
                if (isNumber) {
                    // The position counts only same-named children and starts at zero, so item[1]
                    // is the second child named item.
                    opt.maxDepth = Integer.parseInt(bracketText);
                }
                else {
                    // For a name='x' predicate, the name moves from prefix to delimiter, so
                    // findMatches tests a grandchild of that name. A delimiter of . tests the
                    // child's own value instead.
                    parsePredicate(opt, bracketText);
                    opt.delimiter = opt.prefix;
                    opt.prefix = null;
                }
            }
        }
        // A colon in the name sets trimWhitespace, which makes findMatches compare qualified names
        // instead of local names.
        if (opt.encoding.indexOf(58) != -1) {
            opt.trimWhitespace = true;
        }
        return opt;
    }
    
    /**
     * Splits at the first equals sign; the value must both start and end with a single quote.
     */
    private static void parsePredicate(final ParseOptions opt, final String predicate) throws XmlDoc.ExInvalidPathSyntax {
        final int equals = predicate.indexOf(61);
        if (equals == -1) {
            throw new XmlDoc.ExInvalidPathSyntax(predicate, "missing equality (=). Expected name='value'");
        }
        opt.prefix = predicate.substring(0, equals);
        opt.suffix = predicate.substring(equals + 1);
        if (!opt.suffix.startsWith("'") || !opt.suffix.endsWith("'")) {
            throw new XmlDoc.ExInvalidPathSyntax(predicate, "value is not quoted. Expected name='value'");
        }
        // Quotes are stripped only when something lies between them, for example 'abc' becomes
        // abc.
        if (opt.suffix.length() > 2) {
            opt.suffix = opt.suffix.substring(1, opt.suffix.length() - 1);
        }
    }
    
    /**
     * Assumes the child list exists; the caller checks it before calling.
     */
    private XmlElement findFirst(final ParseOptions opt) {
        final List list = this.findMatches(opt, 1);
        if (list == null) {
            return null;
        }
        return (XmlElement)list.get(0);
    }
    
    /**
     * Returns a list holding at most one child, or null when none is accepted, because the loop
     * breaks right after the first acceptance.
     */
    private List findMatches(final ParseOptions opt, final int max) {
        List rc = null;
        // A direct index is used only when there is no name; an index past the end gives null.
        if (opt.encoding == null && opt.maxDepth != -1) {
            if (opt.maxDepth < this.children.size()) {
                rc = new ArrayList(1);
                rc.add(this.children.get(opt.maxDepth));
            }
            return rc;
        }
        int positionSelect = 0;
        for (int i = 0; i < this.children.size(); ++i) {
            final XmlElement c = (XmlElement) this.children.get(i);
            boolean match;
            // Names match ignoring case, on qualified names when the step had a colon and on local
            // names otherwise.
            if (opt.trimWhitespace) {
                match = c.qualifiedName.equalsIgnoreCase(opt.encoding);
            }
            else {
                match = c.localName.equalsIgnoreCase(opt.encoding);
            }
            if (match) {
                boolean accept = false;
                // The attribute value is compared case-sensitively with the unquoted predicate
                // value.
                if (opt.prefix != null) {
                    final Attribute attr = c.getAttribute(opt.prefix);
                    if (attr != null) {
                        if (opt.suffix != null) {
                            if (attr.formatValue((AttributeContext)null).equals(opt.suffix)) {
                                accept = true;
                            }
                        }
                        else {
                            accept = true;
                        }
                    }
                }
                else if (opt.delimiter != null) {
                    if (opt.delimiter.equals(".")) {
                        if (opt.suffix == null || (c.getValue() != null && c.getValue().equals(opt.suffix))) {
                            accept = true;
                        }
                    }
                    else if (c.children != null) {
                        // The child is accepted when any grandchild with the delimiter's local
                        // name has exactly the predicate value.
                        for (int j = 0; j < c.children.size(); ++j) {
                            final XmlElement gc = (XmlElement) c.children.get(j);
                            if (gc.localName.equalsIgnoreCase(opt.delimiter)) {
                                if (opt.suffix == null) {
                                    accept = true;
                                }
                                else if (gc.getValue() != null && gc.getValue().equals(opt.suffix)) {
                                    accept = true;
                                }
                            }
                        }
                    }
                }
                else if (opt.maxDepth == -1 || opt.maxDepth == positionSelect++) {
                    accept = true;
                }
                if (accept) {
                    if (rc == null) {
                        rc = new ArrayList(1);
                    }
                    rc.add(c);
                }
                if (rc != null && rc.size() > 0) {
                    break;
                }
            }
        }
        return rc;
    }
    
    /**
     * Changes only the link; the list membership is managed by the callers.
     */
    private void setParent(final XmlElement el) {
        this.parent = el;
    }
    
    @Override
    public boolean accepts(final Object crit) {
        // An element with children does not test its own value. Attribute values are tested at
        // every level, and the search then recurses into children, stopping at the first hit.
        if (this.children == null && Utils.equalsNullSafe(crit, this.value)) {
            return true;
        }
        if (this.attributes != null) {
            for (final Attribute a : (ArrayList<Attribute>) this.attributes) {
                if (Utils.equalsNullSafe(crit, a.value)) {
                    return true;
                }
            }
        }
        if (this.children != null) {
            for (final XmlElement el : (ArrayList<XmlElement>) this.children) {
                if (el.accepts(crit)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public Collection values() {
        // Returns null rather than an empty collection when nothing is found.
        return this.collectValues(null);
    }
    
    /**
     * Creates the list lazily and skips nulls, so rc remains null until the first real value.
     */
    private static Collection appendValue(Collection rc, final Object value) {
        if (value != null) {
            if (rc == null) {
                rc = new ArrayList();
            }
            rc.add(value);
        }
        return rc;
    }
    
    /**
     * Walks pre-order: the leaf value, then this element's attribute values, then each child's
     * values, passing the same collection through the recursion.
     */
    private Collection collectValues(Collection rc) {
        if (this.children == null) {
            rc = appendValue(rc, this.value);
        }
        if (this.attributes != null) {
            for (final Attribute a : (ArrayList<Attribute>) this.attributes) {
                rc = appendValue(rc, a.value);
            }
        }
        if (this.children != null) {
            for (final XmlElement el : (ArrayList<XmlElement>) this.children) {
                rc = el.collectValues(rc);
            }
        }
        return rc;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Because T is erased, the cast does no runtime check and the original Throwable leaves
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(t), since no value is ever returned.
        throw (T) thrown;
    }
}
