package arc.mail;

/**
 * The plain and S-suffixed forms of a protocol are separate constants.
 */
public enum MailAccount$Protocol {
	POP,
	POPS,
	IMAP,
	IMAPS
}
