package app.core;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusValidationListener implements FocusListener {

    private LoginDialog owner;

    FocusValidationListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void focusGained(FocusEvent focusEvent) {
        FocusValidationListener self = this;
        LoginDialog owner = self.owner;
        boolean b = LoginDialog.isCapsLockOn();
        owner.setCapsLockWarning(b);
    }

    @Override
    public final void focusLost(FocusEvent focusEvent) {
        FocusValidationListener self = this;
        LoginDialog owner = self.owner;
        boolean b = false;
        owner.setCapsLockWarning(b);
    }
}
