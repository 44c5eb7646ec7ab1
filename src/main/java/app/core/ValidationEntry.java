package app.core;

/**
 * One log message. A level outside 1 to 3 is stored, but ValidationLog.format prints no label for
 * it.
 */
public final class ValidationEntry {

	/**
	 * Create an entry with given importance *level*. For example:
	 * [ERROR] 'location': 'message'
	 * @param level The importance level of this message. 1 (WARNING), 2 (ERROR), 3 (FATAL)
	 * @param location An optional textual description of the location of this message.
	 * @param text The message to associate with this entry.
	 */

	public ValidationEntry(int level, String location, String text) {
		this.level = level;
		this.location = location;
		this.text = text;
	}

	/**
	 * The level of importance of this message. 1 (WARNING), 2 (ERROR), 3 (FATAL)
	 */
	
	int level;

	/**
	 * Optional location which indicates where this message occurs, or null.
	 */
	
	String location;
	
	/**
	 * The actual text of this entry.
	 */
	
	String text;
}
