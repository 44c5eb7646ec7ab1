/*
 * Calls the password change dialog's notifyListeners whenever text is inserted into or removed
 * from the watched document; attribute-only changes are ignored.
 */
package app.core;

import arc.mf.client.gui.PasswordChangeDialog;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class SecondDocumentListener implements DocumentListener {
    private PasswordChangeDialog dialog;

    public SecondDocumentListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        PasswordChangeDialog.notifyListeners(this.dialog);
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        PasswordChangeDialog.notifyListeners(this.dialog);
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
    }
}
