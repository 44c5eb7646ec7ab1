/*
 * Shows the caps lock warning when a field gains focus while caps lock is on, and hides the
 * warning whenever the field loses focus.
 */
package app.core;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class FieldFocusListener implements FocusListener {
    private PasswordChangeDialog dialog;

    public FieldFocusListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void focusGained(FocusEvent e) {
        this.dialog.setCapsLockWarning(PasswordChangeDialog.isCapsLockOn());
    }

    @Override
    public final void focusLost(FocusEvent e) {
        this.dialog.setCapsLockWarning(false);
    }
}
