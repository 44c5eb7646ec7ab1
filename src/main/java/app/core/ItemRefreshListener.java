/*
 * Refreshes the dialog's login button whenever an item becomes selected. State 1 is
 * ItemEvent.SELECTED, so the deselection event that comes with each switch is ignored.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ItemRefreshListener implements ItemListener {

    private LoginDialog owner;

    ItemRefreshListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        ItemEvent itemEvent0 = itemEvent;
        int i = itemEvent0.getStateChange();
        int i0 = 1;
        if (i == i0) {
            this.owner.updateLoginButton();
        }
    }
}
