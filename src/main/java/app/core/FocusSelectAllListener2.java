/*
 * Selects all text in the login dialog's port field when it gains focus, so typing replaces the
 * port; losing focus does nothing.
 */
package app.core;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusSelectAllListener2 implements FocusListener {
  private LoginDialog owner;

  FocusSelectAllListener2(LoginDialog dialog) { this.owner = dialog; }

  @Override
  public final void focusGained(FocusEvent ev) {
    this.owner.portField.selectAll();
  }
  
  @Override
  public final void focusLost(FocusEvent ev) {}
}
