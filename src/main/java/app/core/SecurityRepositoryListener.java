/*
 * When its item becomes selected, switches the client library to the Aterm key store and refreshes
 * the login button. The companion listener selects the Java key store, and whichever fires last
 * decides.
 */
package app.core;

import arc.mf.client.SecurityRepositories;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SecurityRepositoryListener implements ItemListener {

    private LoginDialog owner;

    SecurityRepositoryListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        ItemEvent itemEvent0 = itemEvent;
        int i = itemEvent0.getStateChange();
        int i0 = 1;
        if (i == i0) {
            SecurityRepositories.useAtermKeyStore();
            this.owner.updateLoginButton();
        }
    }
}
