/*
 * Refreshes the password change dialog's button state whenever text is inserted into or removed
 * from a watched document. changedUpdate reports attribute changes, which plain text fields do not
 * fire, so it does nothing.
 */
package app.core;

import arc.mf.client.gui.PasswordChangeDialog;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class DialogDocumentListener implements DocumentListener {
    private PasswordChangeDialog dialog;

    public DialogDocumentListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        PasswordChangeDialog.refreshButtonState(this.dialog);
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        PasswordChangeDialog.refreshButtonState(this.dialog);
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
    }
}
