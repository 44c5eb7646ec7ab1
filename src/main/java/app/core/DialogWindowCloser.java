/*
 * Forwards the window-closing event to the password change dialog's handler, so closing from the
 * title bar goes through the dialog's own logic.
 */
package app.core;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class DialogWindowCloser extends WindowAdapter {
    private PasswordChangeDialog dialog;

    public DialogWindowCloser(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        PasswordChangeDialog.onWindowClosing(this.dialog, e);
    }
}
