/*
 * Keeps the login dialog in step with its certificate checkbox. Ticking it shows the certificate
 * fields and loads certificates, clearing it hides them, and either way the login button state is
 * refreshed.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CheckboxStateListener implements ItemListener {
  private LoginDialog owner;
  
  CheckboxStateListener(LoginDialog dialog) {
    this.owner = dialog;
  }
  
  @Override
  public final void itemStateChanged(ItemEvent ev) {
    if (this.owner.useCertificatesBox.isSelected()) {
      this.owner.showCertificateFields(true);
      this.owner.loadCertificates(false);
    } else if (!this.owner.useCertificatesBox.isSelected()) {
      this.owner.showCertificateFields(false);
    } 
    this.owner.updateLoginButton();
  }
}
