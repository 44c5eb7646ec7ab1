/*
 * Recomputes the login button state on every key release, so the button follows the field contents
 * as they are typed; key presses and typed characters do nothing.
 */
package app.core;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class KeyReleaseRefreshListener implements KeyListener {

    private LoginDialog owner;

    KeyReleaseRefreshListener(LoginDialog loginDialog) {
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
