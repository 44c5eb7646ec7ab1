/*
 * Re-reads the caps-lock state on every key press, release and typed event and shows or hides the
 * dialog's warning to match. Checking all three events also catches presses of the Caps Lock key
 * itself, which produces press and release events but no typed one.
 */
package app.core;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class KeyValidationListener implements KeyListener {

    private LoginDialog owner;

    KeyValidationListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void keyPressed(KeyEvent keyEvent) {
        LoginDialog owner = this.owner;
        boolean b = LoginDialog.isCapsLockOn();
        owner.setCapsLockWarning(b);
    }

    @Override
    public final void keyReleased(KeyEvent keyEvent) {
        LoginDialog owner = this.owner;
        boolean b = LoginDialog.isCapsLockOn();
        owner.setCapsLockWarning(b);
    }

    @Override
    public final void keyTyped(KeyEvent keyEvent) {
        LoginDialog owner = this.owner;
        boolean b = LoginDialog.isCapsLockOn();
        owner.setCapsLockWarning(b);
    }
}
