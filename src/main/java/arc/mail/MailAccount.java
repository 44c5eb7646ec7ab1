/*
 * Public mutable host, port, TLS flags and credentials for a mail account, with port starting at
 * -1, plus a Protocol enum.
 */
package arc.mail;

import app.core.MapHolder;

public final class MailAccount {
	static String defaultTimeout = "60000";
	public String host;
	public int port = -1;
	public boolean useSsl;
	public boolean startTls;
	public String username;
	public String password;

	public MailAccount() {
		new MapHolder();
	}

    public enum Protocol {
    	POP,
    	POPS,
    	IMAP,
    	IMAPS
    }
}
