/*
 * On any item change, passes the dialog's current transport, always-trust flag, certificate flag
 * and trust mode to updateTransportOptions.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ItemChangeListener implements ItemListener {
    private LoginDialog owner;
  
  ItemChangeListener(LoginDialog dialog) {
    this.owner = dialog;
  }
  
  @Override
  public final void itemStateChanged(ItemEvent ev) {
    this.owner.updateTransportOptions(this.owner.getTransport(), this.owner.alwaysTrustBox.isSelected(), this.owner.useCertificatesBox.isSelected(), this.owner.getTrustMode());
  }
}
