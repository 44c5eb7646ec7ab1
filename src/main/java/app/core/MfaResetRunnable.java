/*
 * Clears the multi-factor message and re-enables the password field; the tooltip set during the
 * wait is left in place.
 */
package app.core;

public final class MfaResetRunnable implements Runnable {

    private LoginDialog owner;

    public MfaResetRunnable(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void run() {
        owner.messageLabel.setText("");
        owner.passwordField.setEnabled(true);
    }
}
