package app.core;

/**
 * Both logon methods return the session string that LogonCommand prints and returns.
 */
public interface Authenticator {

	/**
	 * Logs on with a domain, user and password.
	 */
	String logon(String domain, String name, String password);

	/**
	 * Logs on with a token and an optional application.
	 */
	String logonWithToken(String app, String token);

	void logout();

	void dispose();
}
