/*
 * Selects the whole proxy password field on focus gain, letting a retyped password replace the old
 * one; nothing happens on focus loss.
 */
package app.core;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusSelectValueListener implements FocusListener {

    private LoginDialog owner;

    FocusSelectValueListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void focusGained(FocusEvent focusEvent) {
        LoginDialog owner = this.owner;
        owner.proxyPasswordField.selectAll();
    }

    @Override
    public final void focusLost(FocusEvent focusEvent) {
    }
}
