/*
 * Holds a mail account, but send always throws a checked Exception saying the 'from' must be set.
 */
package app.core;

import arc.mail.MailAccount;
import arc.mail.smtp.legacy.Message;

public final class MailSender 
{
	// *** MEMBER VARIABLES ***
	public MailAccount account = null;
	
	// *** CONSTRUCTORS ***
	public MailSender() {
		this(new MailAccount());
	}
	
	private MailSender(MailAccount account) {
		this.account = account;
	}
	
	// *** INSTANCE METHODS ***
	
	public final void send(Message message) {
		throw MailSender.<RuntimeException>sneakyThrow(new Exception("The 'from' must be set in order to send a message."));
	}
	
	/*
	 * Throws a checked exception without it being declared
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException, and the cast is erased at runtime, so the checked
		// Exception propagates unchanged without a throws clause.
		throw (T) thrown;
	}
	
}
