/*
 * Describes one evaluated entry: path, label, key, offset, source, XML node and optional
 * reference. Equality and hash code use only key, so entries with the same key are interchangeable
 * in sets and maps.
 */
package app.core;

public final class EvalContext2 {
    public String path;
    public MimeType provider;
    public String label;
    public String key;
    public SchemaPrinter source;
    public long offset;
    public boolean marked;
    public XmlElement node;
    public String name;

    public ReferenceTarget reference;
    public Object value;

    /**
     * The no-argument and name-only constructors set offset to -1. The path-and-flag constructor
     * leaves it at 0 and always sets marked to true.
     */
    public EvalContext2() { this.offset = -1L;; }
    public EvalContext2(String str) { this.name = str; this.offset = -1L; }
    public EvalContext2(String str, boolean b) { this.path = str; this.marked = true; }
    public EvalContext2(long l, String str1, MimeType jType, String str2, String str3, SchemaPrinter file, XmlElement e) {
	this.path = str1;
	this.label = str2;
	this.provider = jType;
	this.node = e;
	this.key = str3;
	this.source = file;
	this.offset = l;
    }
    public EvalContext2(long l, String str1, MimeType jType, String str2, String str3, SchemaPrinter file, XmlElement e, ReferenceTarget r) {
	this(l, str1, jType, str2, str3, file, e);
	this.reference = r;
	try {
	    // A null r throws inside the try; the trace is printed and value stays null.
	    this.value = this.reference.target;
	} catch(Throwable t) {
	    t.printStackTrace();
	}
    }

    public final boolean hasSource() { return this.source != null; }
    /**
     * getProvider reads the schema from source, not the provider field. getSize returns the
     * source's timestamp, or 0 when there is no source.
     */
    public final MimeType getProvider() { return this.source == null ? null : this.source.getSchema(); }
    public final boolean isUnmarked() { return !this.marked; }
    public final long getSize() { return this.source == null ? 0L : this.source.getTimestamp(); }
    @Override
    public final boolean equals(Object arg1) { return (arg1 instanceof EvalContext2 && java.util.Objects.equals(((EvalContext2)arg1).key, this.key)); }
    @Override
    public final int hashCode() { return java.util.Objects.hashCode(this.key); }
}
