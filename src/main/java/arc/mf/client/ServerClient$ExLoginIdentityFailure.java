package arc.mf.client;

/**
 * Exception thrown when the supplied Identity type is not supported by the domain.
 */
public class ServerClient$ExLoginIdentityFailure extends Exception {
	/**
	 * Fixed message that does not name the failing identity type.
	 */
	public ServerClient$ExLoginIdentityFailure() {
		super("Authentication Failure - Login Identity type not supported by the domain");
	}
}
