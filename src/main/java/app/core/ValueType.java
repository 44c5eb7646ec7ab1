/*
 * Base for value types: each subclass supplies a type code and name, a description, a check of
 * text in isValid, conversion in convert, and formatting in format2. Loading the class also
 * creates a Registry.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;

public abstract class ValueType {
	static {
		new Registry();
	}

	public ValueType() {
	}

	/**
	 * Types match by name, ignoring case; subclasses such as ConstantType add their own checks
	 * after this one.
	 */
	public boolean isSameType(ValueType valuetype) {
		String t1 = valuetype.getTypeName();
		if(getTypeName().equalsIgnoreCase(t1))
			return true;
		return false;
	}

	public abstract int getTypeCode();

	public abstract String getTypeName();

	public abstract String describe();

	public abstract boolean isValid(String s);

	public abstract Object convert(Object obj) throws 
	 	HierarchicalId.ExNotHierarchicalId,
		XmlDocType.ExInvalid;

	/**
	 * The name argument is ignored here; subclasses can override this method to use it.
	 */
	public Object convertWithContext(Object obj, String name) throws 
		HierarchicalId.ExNotHierarchicalId, 
		XmlDocType.ExInvalid { 
		
		return convert(obj); 
	}

	public String canonicalize(String s) { return s; }

	/**
	 * Public entry point for formatting; it delegates to format2, which each subclass implements.
	 */
	public String format(Object obj) { return format2(obj); }

	public abstract String format2(Object obj);

	public boolean isConstant() { return false; }

	public boolean acceptsNull() { return true; }

	public abstract Class getValueClass();
}
