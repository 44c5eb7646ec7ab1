/*
 * Wired to an action source, it ends the dialog through closeWithResult with its own fixed code,
 * leaving the dialog to act on that code.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewModeTwoListener implements ActionListener {

    private LoginDialog owner;

    ViewModeTwoListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        LoginDialog owner = this.owner;
        // Passes mode 2 to closeWithResult. The companion listener passes 1.
        int i = 2;
        owner.closeWithResult(i);
    }
}
