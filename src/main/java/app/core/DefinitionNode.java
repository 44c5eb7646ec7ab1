package app.core;

import java.util.Collection;

/**
 * Base for element and attribute definitions: name, value type, default value, occurrence bounds
 * and flags.
 */
public abstract class DefinitionNode  {

	/**
	 * Bit value 8 of flags marks the definition as required.
	 */
	private static final byte IS_REQUIRED = 1 << 3;

	protected final boolean isValidating() {
		return validatesValues;
	}
	
	
	/**
	 * The runtime class must match exactly, so an element definition never equals an attribute
	 * definition with the same fields.
	 */
	public boolean isEqualTo(DefinitionNode node) {
		if(!getClass().equals(node.getClass())) {
			return false;
		}
		if(!name.equals(node.name)) {
			return false;
		}
		if(!type.isSameType(node.type)) {
			return false;
		}
		if(!StringJoiner.equalsNullSafe(defaultValue, node.defaultValue)) { 
			return false;
		}
		if(flags != node.flags) { 
			return false;
		}
		// these always compare null with null
		if(!StringJoiner.equalsNullSafe(null, null)) { 
			return false;
		}
		if(!StringJoiner.equalsNullSafe(null, null)) { 
			return false;
		}
		if(minOccurs != node.minOccurs) { 
			return false;
		}
		if(maxOccurs != node.maxOccurs) { 
			return false;
		}
		if(!StringJoiner.equalsNullSafe(null, null)) { 
			return false;
		}
		if(!ReadBuffer.equalLists(null, null)) { 
			return false;
		}
		return true;
	}

	public boolean hasSameName(DefinitionNode node) {
		// Exact match with case counted, whereas findElement and findAttribute ignore case.
		if(!name.equals(node.name)) {
			return false;
		}
		return true;	
	}
	
	
	public final boolean isRequired() {
		return (flags & IS_REQUIRED) == IS_REQUIRED;
	}

	/**
	 * Compute a cleaned up version of the value according to an element or attribute type.
	 * @param value An input value, or null.
	 * @return The value as converted by the value type.
	 */

	public final Object canonicalize(String value) {
		Object result = null;
		result = this.type.canonicalize(value);
		return result;
	}

	public final String getName() {
		return name;
	}

	public final DefinitionNode getParent() {
		return parent;
	}

	public final ValueType getType() {
		return type;
	}

	@Override
	public String toString() {
		return name;
	}

	public abstract String getPath();

	public final int getMinOccurs() {
		return minOccurs;
	}

	public final int getMaxOccurs() {
		return maxOccurs;
	}

	/**
	 * Check if a value is valid for this definition.
	 * If values are not validated, this method always returns true.
	 * Otherwise, the value type decides.
	 * @param value An input value, or null.
	 * @return True, if the value is valid, otherwise false.
	 */

	public boolean isValidValue(String value) {
		boolean result = true;
		if (this.validatesValues) {
			result = this.type.isValid(value);
		}
		return result;
	}
	
	public final String getTypeHint() {
		return describeType(null);
	}

	/**
	 * Text used in error messages. It is "no value" when there is no type.
	 */
	public final String describeType(String valueHint) {
		String result = null;
		if (this.type == null) {
			result = "no value";
		} else {
    		result = this.type.describe();
    	    if (ReadBuffer.isNotEmpty(null)) {
                result += ", or a special value: " + StringJoiner.toBracketedString((Collection) null);
            }
		}
		return result;
	}
	
	/**
	 * Equality depends on the path alone. Two nodes at "root/item" are equal whatever their types
	 * or bounds.
	 */
	@Override
	public boolean equals(Object otherObject) {
		if (!(otherObject instanceof DefinitionNode)) {
			return false;
		}
		DefinitionNode other = (DefinitionNode)otherObject;
		return (getPath().equals(other.getPath()));
 	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}
	 
	protected final void setParent(DefinitionNode parent) {
		this.parent = parent;
	}
	
	private NameIndexKey key;

	private String name;

	private String description;
	
	ValueType type;

	/**
	 * An initial value for this element or attribute, or null.
	 */

	private String defaultValue;

	private int minOccurs;

	private int maxOccurs;

	// includes IS_REQUIRED
	private byte flags = 12;
	
	private boolean validatesValues;

	/**
	 * Create a new definition.
	 * @param name The name of this definition.
	 * @param type The value type of this definition, or null if undefined.
	 * @param defaultValueIfAny A possible default value, or null.
	 * @param minOccurs The minimum number of occurences. 0 means 'optional', 1+ means mandatory.
	 * @param maxOccurs The maximum number of occurences.
	 */

	public DefinitionNode(String name, ValueType type, String defaultValueIfAny, int minOccurs, int maxOccurs) {

		parent = null;
		this.name = name;

 		this.type = type;
 		defaultValue = defaultValueIfAny;

		description = null;

		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
		this.validatesValues = true;
		key = null;
	}
	
	private DefinitionNode parent;
}
