/*
 * Refreshes the dialog's login button each time a key is released in the watched component, after
 * the keystroke has changed the text; presses and typed keys are ignored.
 */
package app.core;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class KeyReleaseRecalcListener implements KeyListener {

    private LoginDialog owner;

    KeyReleaseRecalcListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void keyTyped(KeyEvent keyEvent) {
    }

    @Override
    public final void keyPressed(KeyEvent keyEvent) {
    }

    @Override
    public final void keyReleased(KeyEvent keyEvent) {
        LoginDialog owner = this.owner;
        owner.updateLoginButton();
    }
}
