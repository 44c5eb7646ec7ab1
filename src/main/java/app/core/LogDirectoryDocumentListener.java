package app.core;

import java.io.File;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Keeps the enable box in step with the directory field. It is ticked and enabled only while the
 * text names an existing directory.
 */
final class LogDirectoryDocumentListener implements DocumentListener {

    private LoginDialog owner;

    LogDirectoryDocumentListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void changedUpdate(DocumentEvent documentEvent) {
        LogDirectoryDocumentListener self = this;
        // Attribute changes do not alter the text, so only an empty field is handled here.
        if (self.owner.directoryField.getText() == null || self.owner.directoryField.getText().length() == 0) {
            self.owner.enabledBox.setSelected(false);
            self.owner.enabledBox.setEnabled(false);
        }
    }

    @Override
    public final void removeUpdate(DocumentEvent documentEvent) {
        LogDirectoryDocumentListener self = this;
        if (self.owner.directoryField.getText() != null && self.owner.directoryField.getText().length() != 0) {
            File file1 = new File(self.owner.directoryField.getText());
            if (file1.exists() && file1.isDirectory()) {
                self.owner.enabledBox.setSelected(true);
                self.owner.enabledBox.setEnabled(true);
                return;
            }
            self.owner.enabledBox.setSelected(false);
            self.owner.enabledBox.setEnabled(false);
            return;
        }
        self.owner.enabledBox.setSelected(false);
        self.owner.enabledBox.setEnabled(false);
    }

    @Override
    public final void insertUpdate(DocumentEvent documentEvent) {
        LogDirectoryDocumentListener self = this;
        // An insertion always leaves text in the field, so only the existing-directory check
        // decides the box state.
        if (self.owner.directoryField.getText() != null && self.owner.directoryField.getText().length() > 0) {
            File file1 = new File(self.owner.directoryField.getText());
            if (file1.exists() && file1.isDirectory()) {
                self.owner.enabledBox.setSelected(true);
                self.owner.enabledBox.setEnabled(true);
                return;
            }
            self.owner.enabledBox.setSelected(false);
            self.owner.enabledBox.setEnabled(false);
        }
    }
}
