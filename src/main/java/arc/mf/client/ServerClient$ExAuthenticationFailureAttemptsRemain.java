package arc.mf.client;

/**
 * An exception that is thrown to indicate an authentication failure.
 */
public class ServerClient$ExAuthenticationFailureAttemptsRemain extends Exception {

	/**
	 * The number of login attempts remaining.
	 */
	public int attemptsRemaining = 0;

	/**
	 * The message embeds the count, e.g. 3 gives "Authentication failure - 3 attempts remaining."
	 */
	public ServerClient$ExAuthenticationFailureAttemptsRemain(int attemptsRemaining) {
		
		super("Authentication failure - " + attemptsRemaining + " attempts remaining.");
		
		this.attemptsRemaining = attemptsRemaining;
	}
}
