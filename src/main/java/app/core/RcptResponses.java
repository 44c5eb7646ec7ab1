/*
 * Holds shared SMTP replies for the RCPT command, 501 for bad syntax and 550 for an unknown user;
 * the constructor ignores its Defaults.
 */
package app.core;

import arc.config.Properties;

public final class RcptResponses extends Properties 
{
	// *** CONSTANTS ***
	public static final SmtpReply SMTP_REPLY_501_BAD_SYNTAX = new SmtpReply(501, "5.5.4", "Syntax: RCPT");
	public static final SmtpReply SMTP_REPLY_550_UNKNOWN_USER = new SmtpReply(550, "5.1.1", "Error: unknown user");
	
	// *** CONSTRUCTORS ***
		public RcptResponses(Defaults defaults) {
			super();
		}

}
