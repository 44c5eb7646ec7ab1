/*
 * On focus gain selects all text in the dialog's domain field; on focus loss asks the dialog to
 * look up providers for whatever domain was entered.
 */
package app.core;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusSelectAllListener implements FocusListener {

    private LoginDialog owner;

    FocusSelectAllListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void focusGained(FocusEvent focusEvent) {
        this.owner.domainField.selectAll();
    }

    @Override
    public final void focusLost(FocusEvent focusEvent) {
        LoginDialog owner = this.owner;
        owner.lookupProviders();
    }
}
