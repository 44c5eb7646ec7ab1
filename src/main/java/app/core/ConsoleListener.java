package app.core;

import java.util.Collection;

/**
 * Command processor behind the terminal window: it runs each line entered at
 * the prompt and offers completions for the line being typed.
 */
public interface ConsoleListener {

	/**
	 * runs one line entered at the prompt; output and errors go to the window
	 *
	 * @param line the line as typed
	 */
	void execute(String line);

	/**
	 * @param input the line typed so far
	 * @return the CompletionCandidates whose names start with input (may be
	 *         empty or null)
	 */
	Collection complete(String input);
}
