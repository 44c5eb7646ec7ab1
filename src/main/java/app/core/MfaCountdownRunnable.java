/*
 * Writes the remaining seconds of a multi-factor wait into the dialog's message label; for
 * example, 30 gives "Waiting for multi-factor approval: 30 seconds remaining." The count is fixed
 * per instance, so each update needs a new instance.
 */
package app.core;

public final class MfaCountdownRunnable implements Runnable {

    private long secondsLeft;
    private LoginDialog owner;

    public MfaCountdownRunnable(LoginDialog loginDialog, long l) {
        super();
        this.owner = loginDialog;
        this.secondsLeft = l;
    }

    @Override
    public final void run() {
        String string = "Waiting for multi-factor approval: ";
        StringBuilder strbuilder0 = new StringBuilder(string);
        long secondsLeft = this.secondsLeft;
        StringBuilder strbuilder1 = strbuilder0.append(secondsLeft);
        String string0 = " seconds remaining.";
        String text = strbuilder1.append(string0).toString();
        this.owner.messageLabel.setText(text);
    }
}
