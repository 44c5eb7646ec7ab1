/*
 * Selects all text in the user field whenever it gains focus, so typing replaces the old value;
 * focus loss is ignored.
 */
package app.core;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusSelectFieldListener implements FocusListener {

    private LoginDialog owner;

    FocusSelectFieldListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void focusGained(FocusEvent focusEvent) {
        this.owner.userField.selectAll();
    }

    @Override
    public final void focusLost(FocusEvent focusEvent) {
    }
}
