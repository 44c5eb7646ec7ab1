/*
 * Checked throwable type under ExSmtpError, with no members of its own.
 */
package arc.mail.smtp.client.commands;

public class ExCannotEHLO extends ExSmtpError {

}
