/*
 * Holds shared SMTP replies for the MAIL command, 501 for bad syntax and 503 for a transaction
 * already started; the constructor ignores its Defaults.
 */
package app.core;

import arc.config.Properties;

public final class MailResponses extends Properties
{
	// *** CONSTANTS ***
	public static final SmtpReply SMTP_REPLY_501_BAD_SYNTAX = new SmtpReply(501, "5.5.4", "Syntax: MAIL");
	public static final SmtpReply SMTP_REPLY_503_BAD_SEQUENCE_OF_COMMANDS = new SmtpReply(503, "5.0.0", "Error: mail transaction already started");

	// *** CONSTRUCTORS ***
	public MailResponses(Defaults defaults) {
		super();
	}

}
