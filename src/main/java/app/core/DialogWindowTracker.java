/*
 * Ties a dialog to a window while both are open. It listens on both and pushes the dialog onto
 * WindowUtils.modalStack. When either one closes, it unregisters from both and drops the dialog
 * from the stack. Activating the first window brings the modals to the front.
 */
package app.core;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogWindowTracker extends WindowAdapter {
  private Window first;
  
  private Window second;
  
  public DialogWindowTracker(Window w1, Dialog d) {
    this.first = w1;
    this.second = d;
    this.first.addWindowListener(this);
    this.second.addWindowListener(this);
    WindowUtils.modalStack.add(d);
  }
  
  @Override
  public final void windowClosed(WindowEvent ev) {
    this.first.removeWindowListener(this);
    this.second.removeWindowListener(this);
    WindowUtils.modalStack.remove(this.second);
  }
  
  @Override
  public final void windowActivated(WindowEvent ev) {
    if (ev.getSource().equals(this.first))
      WindowUtils.bringModalsToFront(); 
  }
}
