/*
 * Value type for byte quantities written with size units, shared as the single INSTANCE and parsed
 * and formatted through DataSizes. isValid and convert both parse text with DataSizes.parseSize;
 * isValid reports failures as false, while convert rethrows them unchecked.
 */
package app.core;

public class DataSizeType extends ValueType {

	public static DataSizeType INSTANCE = new DataSizeType();
	private long	minValue	= 0;
	private long	maxValue	= 9223372036854775807L;


	private DataSizeType() {}
	
	@Override
	public final int getTypeCode() {

		return 22;
	}
	
	@Override
	public final String getTypeName() {

		return "data-size";
	}
	
	@Override
	public final String describe() {

		String result = "A positive quantity of bytes with a units such KB, MB, GB, TB or EB, KiB, MiB, GiB, TiB, PiB";

		if(minValue > 0L || maxValue < 9223372036854775807L) 
			result = result + " in the range [" + minValue + " .. " + maxValue + "]";
		return result;
	}
	
	@Override
	public final boolean isValid(String txt) {

		if(txt == null)
			return false;
		
		try {
			long l = DataSizes.parseSize(txt);
			// Parse failures, and values outside 0 to maxValue, are reported as invalid instead of
			// being thrown.
			if(l < 0 || l > maxValue)
				return false;
			return true;
		} catch(Throwable err) {
			return false;
		}
	}
	
	@Override
	public final Object convert(Object result) {
		try {
			if(result == null)
				throw new Exception("Null value cannot be converted to a byte-quantity.");
			// A Long is accepted as it is only when it is greater than zero; any other object is
			// parsed from its string form.
			if(result instanceof Long)
				if(((Long)result).longValue() > 0L)
					return result;
				else
					throw new Exception("A byte-quantity must be positive definite.");
			return Long.valueOf(DataSizes.parseSize(result.toString()));
		} catch(Throwable err) {
			throw rethrow(err);
		}
	}
	
	@Override
	public final String format2(Object obj) {

		if(obj == null)
			return null;
		long l = 0L;
		// A Long goes straight to DataSizes.formatBytes. A string that already carries a unit, or
		// that reads "infinity bytes" in any case, is returned unchanged. Any other string must be
		// a plain number, since Long.parseLong throws otherwise; for example, "1024" is formatted
		// like the Long 1024.
		if(obj instanceof Long)
			l = ((Long)obj).longValue();
		else {
			String s = obj.toString();
			if(s.equalsIgnoreCase("infinity bytes"))
				return s;
			if(DataSizes.hasSizeUnit(s))
				return s;
			l = Long.parseLong(s);
		}
		return DataSizes.formatBytes(l);
	}
	
	@Override
	public final Class getValueClass() {
		return DataSizeType.class;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T)throwable;
	}
}
