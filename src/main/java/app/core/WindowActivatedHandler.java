/*
 * Runs the dialog's focusEmptyField every time the window is activated, including each return from
 * another window, not only the first showing.
 */
package app.core;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowActivatedHandler extends WindowAdapter {

    private LoginDialog owner;

    WindowActivatedHandler(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void windowActivated(WindowEvent windowEvent) {
        LoginDialog owner = this.owner;
        owner.focusEmptyField();
    }
}
