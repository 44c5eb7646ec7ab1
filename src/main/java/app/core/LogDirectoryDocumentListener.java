/*
 * Keeps the logging checkbox in step with the directory field as its text changes. Text that names
 * an existing directory enables and ticks the box; any other non-empty text disables and unticks
 * it.
 */
package app.core;

import java.io.File;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class LogDirectoryDocumentListener implements DocumentListener {

    private LoginDialog owner;

    LogDirectoryDocumentListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void changedUpdate(DocumentEvent documentEvent) {
        // changedUpdate reports attribute changes rather than text edits, so here the box is only
        // cleared and disabled when the field is empty.
        if (this.owner.directoryField.getText() == null || this.owner.directoryField.getText().length() == 0) {
            this.owner.enabledBox.setSelected(false);
            this.owner.enabledBox.setEnabled(false);
        }
    }

    @Override
    public final void removeUpdate(DocumentEvent documentEvent) {
        // After a deletion, an empty field also disables the box, since no path is left to check.
        if (this.owner.directoryField.getText() != null && this.owner.directoryField.getText().length() != 0) {
            File file1 = new File(this.owner.directoryField.getText());
            if (file1.exists() && file1.isDirectory()) {
                this.owner.enabledBox.setSelected(true);
                this.owner.enabledBox.setEnabled(true);
                return;
            }
            this.owner.enabledBox.setSelected(false);
            this.owner.enabledBox.setEnabled(false);
            return;
        }
        this.owner.enabledBox.setSelected(false);
        this.owner.enabledBox.setEnabled(false);
    }

    @Override
    public final void insertUpdate(DocumentEvent documentEvent) {
        // Unlike removeUpdate, an empty field leaves the box alone here. Each keystroke re-checks
        // the partial path, so the box can switch off and back on while a directory name is being
        // typed.
        if (this.owner.directoryField.getText() != null && this.owner.directoryField.getText().length() > 0) {
            File file1 = new File(this.owner.directoryField.getText());
            if (file1.exists() && file1.isDirectory()) {
                this.owner.enabledBox.setSelected(true);
                this.owner.enabledBox.setEnabled(true);
                return;
            }
            this.owner.enabledBox.setSelected(false);
            this.owner.enabledBox.setEnabled(false);
        }
    }
}
