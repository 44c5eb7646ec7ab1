/*
 * Closes the login dialog when its action fires, handing closeWithResult a fixed result code whose
 * meaning is decided inside the dialog.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewModeOneListener implements ActionListener {

    private LoginDialog owner;

    ViewModeOneListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        LoginDialog owner = this.owner;
        // Passes mode 1 to closeWithResult. The companion listener passes 2.
        int i = 1;
        owner.closeWithResult(i);
    }
}
