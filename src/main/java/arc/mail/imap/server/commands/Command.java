/*
 * Server commands, each declared with the session states it lists. CAPABILITY, NOOP and LOGOUT
 * list all four states. STARTTLS, AUTHENTICATE and LOGIN list only NOT_AUTHENTICATED. Mailbox
 * commands from SELECT to APPEND list AUTHENTICATED and SELECTED, and CHECK through UID list
 * SELECTED alone.
 */
package arc.mail.imap.server.commands;

import arc.mail.imap.server.ImapState;

import java.util.Arrays;
import java.util.EnumSet;

public enum Command {
	CAPABILITY(ImapState.NOT_AUTHENTICATED, ImapState.AUTHENTICATED, ImapState.LOGOUT, ImapState.SELECTED),
	NOOP(ImapState.NOT_AUTHENTICATED, ImapState.AUTHENTICATED, ImapState.LOGOUT, ImapState.SELECTED),
	LOGOUT(ImapState.NOT_AUTHENTICATED, ImapState.AUTHENTICATED, ImapState.LOGOUT, ImapState.SELECTED),
	STARTTLS(ImapState.NOT_AUTHENTICATED),
	AUTHENTICATE(ImapState.NOT_AUTHENTICATED),
	LOGIN(ImapState.NOT_AUTHENTICATED),
	SELECT(ImapState.AUTHENTICATED, ImapState.SELECTED),
	EXAMINE(ImapState.AUTHENTICATED, ImapState.SELECTED),
	CREATE(ImapState.AUTHENTICATED, ImapState.SELECTED),
	DELETE(ImapState.AUTHENTICATED, ImapState.SELECTED),
	RENAME(ImapState.AUTHENTICATED, ImapState.SELECTED),
	SUBSCRIBE(ImapState.AUTHENTICATED, ImapState.SELECTED),
	UNSUBSCRIBE(ImapState.AUTHENTICATED, ImapState.SELECTED),
	LIST(ImapState.AUTHENTICATED, ImapState.SELECTED),
	LSUB(ImapState.AUTHENTICATED, ImapState.SELECTED),
	STATUS(ImapState.AUTHENTICATED, ImapState.SELECTED),
	APPEND(ImapState.AUTHENTICATED, ImapState.SELECTED),
	CHECK(ImapState.SELECTED),
	CLOSE(ImapState.SELECTED),
	EXPUNGE(ImapState.SELECTED),
	SEARCH(ImapState.SELECTED),
	FETCH(ImapState.SELECTED),
	STORE(ImapState.SELECTED),
	COPY(ImapState.SELECTED),
	UID(ImapState.SELECTED);

	/**
	 * EnumSet.of takes a first element plus varargs, so any states after the first are split off
	 * with copyOfRange. Every constant passes at least one state, and an empty list would throw
	 * ArrayIndexOutOfBoundsException at states[0].
	 */
	Command(ImapState... states) {
		if(states.length > 1) {
			EnumSet.of(states[0], Arrays.copyOfRange(states, 1, states.length));
		} else {
			EnumSet.of(states[0]);
		}

	}
}
