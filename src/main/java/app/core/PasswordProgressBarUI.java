/*
 * Progress bar UI that draws its text in black over both the filled and the unfilled parts of the
 * bar; the dialog argument is not stored.
 */
package app.core;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.Color;

import javax.swing.plaf.basic.BasicProgressBarUI;

public final class PasswordProgressBarUI extends BasicProgressBarUI {
    public PasswordProgressBarUI(PasswordChangeDialog dialog) {    }

    @Override
    protected final Color getSelectionForeground() {
        return Color.BLACK;
    }

    @Override
    protected final Color getSelectionBackground() {
        return Color.BLACK;
    }
}
