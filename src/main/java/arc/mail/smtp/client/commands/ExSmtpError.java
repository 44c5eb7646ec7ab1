/*
 * Extends Throwable directly rather than Exception, so it is checked and a catch (Exception) block
 * does not catch it.
 */
package arc.mail.smtp.client.commands;

public class ExSmtpError extends Throwable {
}
