/*
 * Mails a test outcome as an HTML message with the given subject and body through the public
 * mailer field, raising the priority to high for failed outcomes.
 */
package app.core;

import arc.mail.smtp.legacy.Message;
import arc.shell.test.TestCmd;

public final class TestNotifier {


  public MailSender mailer = new MailSender();
  
  public final void sendOutcome(TestCmd.Outcome outcome, String subject, String body) {
    Message message = new Message();
    message.subject = subject;
    message.setContent(body, "text/html");
    if (outcome == TestCmd.Outcome.FAIL) {
      message.priority = Message.Priority.HIGH; 
    }
    mailer.send(message);
  }
  
}
