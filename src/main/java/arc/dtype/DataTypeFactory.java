/*
 * Keeps a static registry of value types keyed by type name. The registry converts text to a typed
 * value through the type registered under a given name. It also formats an object back to text by
 * finding a type whose value class matches the object's class. The registry is filled once in the
 * static initializer, and each register call replaces any type already stored under the same name.
 */
package arc.dtype;

import app.core.BooleanType;
import app.core.ConstantType;
import app.core.DataSizeType;
import app.core.ValueType;
import app.core.DateType;
import app.core.DoubleType;
import app.core.EnumType;
import app.core.FloatType;
import app.core.HierarchicalIdType;
import app.core.IdentifierType;
import app.core.IntegerType;
import app.core.KeywordType;
import app.core.ListType;
import app.core.LongType;
import app.core.PasswordType;
import app.core.StringType;
import app.core.UrlScheme;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class DataTypeFactory {

	private synchronized static void register(final ValueType type) {
		types.put(type.getTypeName(), type);
	}


	public static Object parseValue(final String value, final String typeName)
		throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid
	{
		// An unknown type name yields null rather than an exception.
		ValueType t = (ValueType) types.get(typeName);
		if (t == null) {
			return null;
		}
		return t.convert(value);
	}
	
	
	public static String toText(final Object value) {
		if (value == null) {
			return null;
		}
		else if (value instanceof String) {
			return (String) value;
		}

		// Types reporting a null value class are skipped by both searches, so values of those
		// types are formatted with plain toString.
		Class valueType = (value == null) ? null : value.getClass();
		ValueType valueTypeInstance = null;

		// Prefer a type registered for the exact class, then fall back to a compatible one.
		for (Iterator iter = types.values().iterator(); iter.hasNext(); ) {
			ValueType t = (ValueType) iter.next();
			if (t.getValueClass() == null) { continue; }
			if ( t.getValueClass().equals(valueType) ) {
				valueTypeInstance = t;
				break;
			}
		}

		if (valueTypeInstance == null) {
			// The fallback accepts a superclass or interface of the value's class. Iteration
			// follows the TreeMap's name order, so the alphabetically first compatible type wins.
			for (Iterator iter = types.values().iterator(); iter.hasNext(); ) {
				ValueType t = (ValueType) iter.next();
				if ( t.getValueClass() == null ) { continue; }
				if ( t.getValueClass().isAssignableFrom(valueType) ) {
					valueTypeInstance = t;
					break;
				}
			}
		}

		if (valueTypeInstance == null) {
			return value.toString();
		} else {
			try {
				return valueTypeInstance.format2(value);
			} catch(Throwable e) {
				return "<convert-to-string-error: " + value.toString() + ">";
			}
		}
	}


	/**
	 * This field must stay above the static block, because static initializers run in textual
	 * order and register needs the map to exist.
	 */
	private static Map types = new TreeMap();


	static {
		new Integer(0);
		new Long(0);
		new String();


		register(new BooleanType());
		register(new DateType(Fuzzy.MAYBE));
		register(new EnumType());
		register(new FloatType());
		register(new DoubleType());
		register(new IntegerType());
		register(new LongType());
		register(new StringType());
		register(new XmlDocType());

		register(new EmailAddressType());
		register(new IdentifierType());
		register(new ConstantType(null));
		register(new KeywordType());
		register(new HierarchicalIdType());
		register(new PasswordType());

		register(new UrlScheme());
		register(new ListType());
		register(DataSizeType.INSTANCE);
	}

}
