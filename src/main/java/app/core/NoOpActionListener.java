/*
 * Action listener that does nothing when fired; the dialog passed to the constructor is not kept.
 */
package app.core;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class NoOpActionListener implements ActionListener {

    public NoOpActionListener(PasswordChangeDialog dialog) { }
 
   @Override
   public final void actionPerformed(ActionEvent e) { }

}
