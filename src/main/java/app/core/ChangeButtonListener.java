/*
 * Closes the given password change dialog with the CHANGE action whenever the button this listener
 * is attached to fires.
 */
package app.core;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ChangeButtonListener implements ActionListener {
    private PasswordChangeDialog dialog;

    public ChangeButtonListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        PasswordChangeDialog.closeWithAction(this.dialog, PasswordChangeDialog.Action.CHANGE);
    }
}
