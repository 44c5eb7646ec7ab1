/*
 * On a selection event, reloads certificates with false passed to loadCertificates, then refreshes
 * the login button. The refresh also runs on deselection, so the button follows both halves of a
 * toggle.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ItemStateRefreshListener implements ItemListener {

    private LoginDialog owner;

    ItemStateRefreshListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        ItemEvent itemEvent0 = itemEvent;
        int i = itemEvent0.getStateChange();
        int i0 = 1;
        if (i == i0) {
            LoginDialog owner = this.owner;
            owner.loadCertificates(false);
        }
        LoginDialog owner0 = this.owner;
        owner0.updateLoginButton();
    }
}
