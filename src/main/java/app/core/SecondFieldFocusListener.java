/*
 * Selects all text in the dialog's confirm password field whenever the component this listener is
 * attached to gains focus, so typing replaces the existing entry.
 */
package app.core;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class SecondFieldFocusListener implements FocusListener {
    private PasswordChangeDialog dialog;

    public SecondFieldFocusListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void focusGained(FocusEvent e) {
        PasswordChangeDialog.getConfirmPasswordField(this.dialog).selectAll();
    }

    @Override
    public final void focusLost(FocusEvent e) {
    }
}
