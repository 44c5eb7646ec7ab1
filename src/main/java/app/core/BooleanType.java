/*
 * Boolean value type that parses and validates the words yes/true/1 and no/false/0, and formats
 * values back as true or false. Parsing is looser than validation: any text other than a true word
 * parses as false, while isValid accepts only the six listed words, ignoring case.
 */
package app.core;

public final class BooleanType extends ValueType {
	
	private static String trueWords[] = { "yes", "true", "1" };
	private static String falseWords[] = { "no", "0", "false" };
	/**
	 * Words used by isValid and describe; both refer to the shared static arrays.
	 */
	private String trueTokens[];
	private String falseTokens[];
	public static final BooleanType INSTANCE = new BooleanType();
	
	public BooleanType() {
		trueTokens = trueWords;
		falseTokens = falseWords;
	}
	
	@Override
	public final int getTypeCode() {
		return 2;
	}
	
	@Override
	public final String getTypeName() {
		return "boolean";
	}
	
	@Override
	public final Object convert(Object obj) {
		if(obj instanceof Boolean)
			return obj;

		String s;
				
		// Non-Boolean input is parsed from its toString with false as the default, so "maybe"
		// converts to false.
		return new Boolean(parseBoolean(s = obj.toString(), false));
	}
	
	public static boolean parseBooleanStrict(String txt) {
		return parseBoolean(txt, false);
	}
	
	/**
	 * Returns dflt only for null. Otherwise "1", and "yes" in any case, give true; Boolean.valueOf
	 * gives true for "true" in any case; everything else, including "0" and "no", gives false.
	 */
	public static boolean parseBoolean(String txt, boolean dflt) {
		if(txt == null)
			return dflt;
		if(txt.equals("1") || txt.equalsIgnoreCase("yes"))
			return true;
		return (Boolean.valueOf(txt)).booleanValue();
	}
	
	/**
	 * Follows the same rules as parseBoolean but returns the shared Boolean constants, and returns
	 * dflt, which may be null, for null text.
	 */
	public static Boolean parseBooleanObject(String txt, Boolean dflt) {
		if(txt == null)
			return dflt;
		if(!txt.equals("1")) {
			if(txt.equalsIgnoreCase("yes"))
				return Boolean.TRUE;
			else
				return (Boolean.valueOf(txt)).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
		} else {
			return Boolean.TRUE;
		}
	}
	
	public static String formatBoolean(boolean flag) {
		if(flag)
			return "true";
		else
			return "false";
	}

	@Override
	public final String format2(Object obj) {
		// Strings are returned unchanged; any other value must be a Boolean or the cast fails.
		return obj instanceof String
				? (String) obj
				: formatBoolean(((Boolean)obj).booleanValue());
	}
	
	@Override
	public final boolean isValid(String txt) {

		for(int i = 0; i < trueTokens.length; i++)
			if(trueTokens[i].equalsIgnoreCase(txt))
				return true;

		for(int i = 0; i < falseTokens.length; i++)
			if(falseTokens[i].equalsIgnoreCase(txt))
				return true;

		return false;
	}
	
	@Override
	public final String describe() {
		// Builds the text from the token arrays, for example "Boolean value where true is one of
		// [yes,true,1] and false is one of [no,0,false]".
		String s = "Boolean value where true is one of [";
		for(int i = 0; i < trueTokens.length; i++) {
			if(i > 0)
				s = s + ",";
			s = s + trueTokens[i];
		}

		s = s + "] and false is one of [";
		for(int i = 0; i < falseTokens.length; i++) {
			if(i > 0)
				s = s + ",";
			s = s + falseTokens[i];
		}

		s = s + "]";
		return s;
	}
	
	@Override
	public final Class getValueClass() {
		return Boolean.class;
	}
}
