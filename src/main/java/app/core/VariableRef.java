/*
 * Mutable holder for a variable name, optional index and value. toString prints 'name=value' or
 * 'name[index]=value'; for example, 'a', '1', 'x' prints 'a[1]=x'.
 */
package app.core;

public final class VariableRef {
	public String name;
	public String index;
	public String value;
	
	private VariableRef() {
	}
	
	public VariableRef(final byte ignored) {
		this();
	}
	
	@Override
	public final String toString() {
		String s = this.name;
		if (this.index != null) {
			s = s + "[" + this.index + "]";
		}
		s = s + "=" + this.value;
		return s;
	}
}
