/*
 * Opens a directory chooser for the logging directory, starting where the dialog's directory field
 * points. When the user approves, it writes the chosen absolute path back into that field and
 * enables the logging checkbox.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

final class LogDirectoryBrowseListener implements ActionListener {

    private JPanel panel;
    private LoginDialog owner;

    LogDirectoryBrowseListener(LoginDialog loginDialog, JPanel jPanel) {
        super();
        this.owner = loginDialog;
        this.panel = jPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        JFileChooser filechooser = new JFileChooser();
        LoginDialog owner = this.owner;
        String txt0 = owner.directoryField.getText();
        // Only null falls back to the working directory; any other text, empty included, is used
        // as the starting path as typed.
        if (txt0 == null) {
            String string = ".";
            File file = new File(string);
            filechooser.setCurrentDirectory(file);
        } else {
            LoginDialog owner2 = this.owner;
            String txt2 = owner2.directoryField.getText();
            File file0 = new File(txt2);
            filechooser.setCurrentDirectory(file0);
        }
        String string0 = "Logging Directory";
        filechooser.setDialogTitle(string0);
        int i = 1;
        // 1 is JFileChooser.DIRECTORIES_ONLY, so only folders can be picked, and with the
        // accept-all filter off no file filter is offered.
        filechooser.setFileSelectionMode(i);
        boolean b = false;
        filechooser.setAcceptAllFileFilterUsed(b);
        JPanel pnl = this.panel;
        int i0 = filechooser.showOpenDialog(pnl);
        int i1 = 0;
        // 0 is APPROVE_OPTION; cancelling or an error leaves the field unchanged. The checkbox is
        // enabled here but not ticked.
        if (i0 == i1) {
            File file1 = filechooser.getSelectedFile();
            LoginDialog owner3 = this.owner;
            String string1 = file1.getAbsolutePath();
            owner3.directoryField.setText(string1);
            LoginDialog owner4 = this.owner;
            boolean b0 = true;
            owner4.enabledBox.setEnabled(b0);
        }
    }
}
