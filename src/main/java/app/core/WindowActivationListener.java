/*
 * Passes each window activation to the password change dialog's handler, so the dialog can react
 * every time its window becomes active.
 */
package app.core;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class WindowActivationListener extends WindowAdapter {
    private PasswordChangeDialog dialog;

    public WindowActivationListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowActivated(WindowEvent e) {
        PasswordChangeDialog.onWindowActivated(this.dialog);
    }
}
