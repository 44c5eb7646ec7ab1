/*
 * When its item becomes selected, switches the client library to the Java key store through
 * SecurityRepositories and refreshes the login button. The switch is a static call, so the dialog
 * keeps no record of it.
 */
package app.core;

import arc.mf.client.SecurityRepositories;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SecurityRepositoryAltListener implements ItemListener {

    private LoginDialog owner;

    SecurityRepositoryAltListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        ItemEvent itemEvent0 = itemEvent;
        int i = itemEvent0.getStateChange();
        int i0 = 1;
        if (i == i0) {
            SecurityRepositories.useJavaKeyStore();
            this.owner.updateLoginButton();
        }
    }
}
