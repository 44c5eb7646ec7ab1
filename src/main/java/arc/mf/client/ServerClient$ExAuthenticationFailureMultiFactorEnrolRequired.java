package arc.mf.client;

/**
 * An exception that is thrown to indicate an authentication failure because the domain requires enrolment
 * in multi-factor authentication.
 */
public class ServerClient$ExAuthenticationFailureMultiFactorEnrolRequired extends Exception {

	/**
	 * Takes no arguments, so the message is fixed and names no domain.
	 */
	public ServerClient$ExAuthenticationFailureMultiFactorEnrolRequired() {
		super("Authentication failure - domain requires enrollment and use of multi-factor authentication.");
	}
}
