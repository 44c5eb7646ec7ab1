/*
 * Selects all text in the dialog's current password field whenever the component this listener is
 * attached to gains focus, so typing replaces the existing entry.
 */
package app.core;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class ThirdFieldFocusListener implements FocusListener {
    private PasswordChangeDialog dialog;

    public ThirdFieldFocusListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void focusGained(FocusEvent e) {
        PasswordChangeDialog.getCurrentPasswordField(this.dialog).selectAll();
    }

    @Override
    public final void focusLost(FocusEvent e) {
    }
}
