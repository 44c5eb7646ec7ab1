/*
 * Selects the proxy port field's entire text when focus arrives, so a new port can be typed
 * straight over it; focus loss is ignored.
 */
package app.core;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusSelectTextListener implements FocusListener {

    private LoginDialog owner;

    FocusSelectTextListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void focusGained(FocusEvent focusEvent) {
        LoginDialog owner = this.owner;
        owner.proxyPortField.selectAll();
    }

    @Override
    public final void focusLost(FocusEvent focusEvent) {
    }
}
