/*
 * Selects all text in the proxy user field when it gains focus, so new typing replaces it; losing
 * focus does nothing.
 */
package app.core;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusSelectEntryListener implements FocusListener {

    private LoginDialog owner;

    FocusSelectEntryListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void focusGained(FocusEvent focusEvent) {
        LoginDialog owner = this.owner;
        owner.proxyUserField.selectAll();
    }

    @Override
    public final void focusLost(FocusEvent focusEvent) {
    }
}
