/*
 * Member-less subtype of ExSmtpError, so a catch of ExSmtpError also catches it.
 */
package arc.mail.smtp.client.commands;

public class ExCannotStartTLS extends ExSmtpError {

}
