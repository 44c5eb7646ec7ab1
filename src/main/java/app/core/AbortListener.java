/*
 * Forwards a click on the abort button to AtermWindow.cancelTasks for the window that owns the
 * given progress panel.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AbortListener implements ActionListener {
    AbortListener(final ProgressPanel p) {
        super();
        this.panel = p;
    }

    public final void actionPerformed(ActionEvent e) {
        AtermWindow.cancelTasks(panel.owner);
    }

    private ProgressPanel panel;
}
