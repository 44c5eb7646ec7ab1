/*
 * Closes the given password change dialog with the CANCEL action whenever the button this listener
 * is attached to fires.
 */
package app.core;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class CancelButtonListener implements ActionListener {
    private PasswordChangeDialog dialog;

    public CancelButtonListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        PasswordChangeDialog.closeWithAction(this.dialog, PasswordChangeDialog.Action.CANCEL);
    }
}
