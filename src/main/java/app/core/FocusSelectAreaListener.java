/*
 * Selects the password field's whole text when it gains focus, so typing replaces it, and
 * refreshes the login button state when focus leaves.
 */
package app.core;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusSelectAreaListener implements FocusListener {

    private LoginDialog owner;

    FocusSelectAreaListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void focusGained(FocusEvent focusEvent) {
        this.owner.passwordField.selectAll();
    }

    @Override
    public final void focusLost(FocusEvent focusEvent) {
        this.owner.updateLoginButton();
    }
}
