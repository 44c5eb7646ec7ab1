package app.core;

import java.util.Vector;

/**
 * Collects warnings, errors and fatals in the order they are added, with a count for each level.
 */
public final class ValidationLog {

    // number of warnings, errors, and fatals we got so far.

    int warningCount;
    int errorCount;
    int fatalCount;
    
    /**
     * Record that a warning was found at the specified location.
     */
     
	public final void addWarning(String location, String message) {
		addMessage(new ValidationEntry(1, location, message));
		warningCount++;
	} 
	
    /**
     * Record that an error was found at the specified location.
     */
     
	public final void addError(String location, String message) {
		addMessage(new ValidationEntry(2, location, message));
		errorCount++;
	} 
	
    /**
     * Record that a fatal error was found at the specified location.
     */
    
	public final void addFatal(String location, String message) {
		addMessage(new ValidationEntry(3, location, message));
		fatalCount++;
	} 
	
	/**
	 * Return a formatted string of all messages, or null if nothing was recorded.
	 * The messages are numbered in the order they were added. Format: [number, T]: at location: message
	 * Where T is 'ERROR', 'FATAL' or 'WARNING'.
	 */
	
	public final String format() {
		int warningCount = this.warningCount;
		int errorCount = this.errorCount;
		int fatalCount = this.fatalCount;

		// Returns null rather than an empty string when nothing was recorded. One error gives "[1,
		// ERROR]: at loc: msg ".
		if(warningCount == 0 && errorCount == 0 && fatalCount == 0) {
			return null;
		}

		StringBuilder build = new StringBuilder(1024);

		Vector messages = this.messages;
		for(int i = 0; i < messages.size(); i++) {
			ValidationEntry e = ((ValidationEntry)messages.elementAt(i));
			
			build.append("[");
			build.append(String.valueOf(i + 1));
			build.append(", ");

			switch(e.level) {
				case 1:
					build.append("WARNING");
					break;

				case 2:
					build.append("ERROR");
					break;

				case 3:
					build.append("FATAL");
					break;
			}

			build.append("]: ");

			if (e.location != null) {
				build.append("at ");
				build.append(e.location);
				build.append(": ");
			}
			build.append(e.text);
			// Every entry ends with a single space, the last one included.
			build.append(" ");
		}
		return build.toString();
	}

	private void addMessage(ValidationEntry v) {
    	// Created on the first add, so messages is null until something is recorded.
    	if(messages == null) {
    		messages = new Vector();
    	}
    	messages.addElement(v);
	}
	
	
	Vector messages;

}
