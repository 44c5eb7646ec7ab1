/*
 * Lists server command kinds, each with an isExtended flag and a maybeBlocked flag.
 */
package arc.mail.smtp.server.commands;

public enum Command {
    AUTH(true),
    AUTH_CONT(true),
    DATA(true),
    /**
     * DATA_CONT is the only constant that passes maybeBlocked as false; the one-argument
     * constructor passes true for the rest.
     */
    DATA_CONT(true, false),
    EHLO(false),
    HELO(false),
    MAIL(true),
    NOOP(false),
    QUIT(false),
    RCPT(true),
    RSET(true),
    STARTTLS(false),
    VRFY(true);

    Command(boolean isExtended) {
        this(isExtended, true);
    }

    Command(boolean isExtended, boolean maybeBlocked) {
    }
}
