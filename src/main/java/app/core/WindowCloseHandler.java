/*
 * Hands the login dialog's window-closing event to its cancelOnClose method.
 */
package app.core;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {
  private LoginDialog owner;

  WindowCloseHandler(LoginDialog dialog) {
    this.owner = dialog;
  }

  @Override
  public final void windowClosing(WindowEvent e) { this.owner.cancelOnClose(e); }
}
