/*
 * Rechecks caps lock on each key press, release and typed event and updates the dialog's warning.
 * Toggling caps lock while typing therefore shows or hides the warning at once.
 */
package app.core;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public final class FieldKeyListener implements KeyListener {
    private PasswordChangeDialog dialog;

    public FieldKeyListener(PasswordChangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        this.dialog.setCapsLockWarning(PasswordChangeDialog.isCapsLockOn());
    }

    @Override
    public final void keyReleased(KeyEvent e) {
        this.dialog.setCapsLockWarning(PasswordChangeDialog.isCapsLockOn());
    }

    @Override
    public final void keyTyped(KeyEvent e) {
        this.dialog.setCapsLockWarning(PasswordChangeDialog.isCapsLockOn());
    }
}
