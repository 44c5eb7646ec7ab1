/*
 * Value type that admits exactly one fixed string: isValid accepts only that exact, case-sensitive
 * text, and two constant types match only when their values are equal. convert passes values
 * through unchanged, and format2 returns their toString.
 */
package app.core;

public final class ConstantType extends ValueType {
	private String value;
	
	public ConstantType(String value) {
		super();
		this.value = value;
	}

	@Override
	public final boolean isConstant() {
		return true;
	}
	
	/**
	 * After the base class matches the type names, the stored values must also be equal, so
	 * constants "a" and "b" count as different types.
	 */
	@Override
	public final boolean isSameType(ValueType vt) {
		if(!super.isSameType(vt))
			return false;
		
		ConstantType ct = (ConstantType)vt;
		return value.equals(ct.value);
	}
	
	@Override
	public final int getTypeCode() {
		return 3;
	}

	@Override
	public final String getTypeName() {
		return "constant";
	}

	@Override
	public final String describe() {
		return (new StringBuilder()).append("constant value: ").append(value).toString();
	}

	@Override
	public final boolean isValid(String txt) {
		if(txt == null)
			return false;
		return txt.equals(value);
	}

	@Override
	public final Object convert(Object obj) {
		return obj;
	}

	@Override
	public final String format2(Object obj) {
		return obj.toString();
	}
	
	@Override
	public final Class getValueClass() {
		return null;
	}
}
