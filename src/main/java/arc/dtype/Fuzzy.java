/*
 * Defines a four-valued truth type, with mapping from boolean and a YES test.
 */
package arc.dtype;


public enum Fuzzy {

	YES, NO, MAYBE, UNKNOWN ;


	public static Fuzzy of(final boolean value) {
		return (value) ? YES : NO;
	}


	public boolean isYes() {
		if (this.equals(YES)) {
			return true;
		}
			return false;
		
	}

}
