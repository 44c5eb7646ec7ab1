/*
 * Shows or hides the dialog's caps-lock warning from the current lock state when the watched
 * component gains focus, and clears it when focus leaves, whatever the lock state is then.
 */
package app.core;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusValidationListener implements FocusListener {

    private LoginDialog owner;

    FocusValidationListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void focusGained(FocusEvent focusEvent) {
        LoginDialog owner = this.owner;
        boolean b = LoginDialog.isCapsLockOn();
        owner.setCapsLockWarning(b);
    }

    @Override
    public final void focusLost(FocusEvent focusEvent) {
        LoginDialog owner = this.owner;
        boolean b = false;
        owner.setCapsLockWarning(b);
    }
}
