/*
 * When a transport is selected, fills in its default port, refreshes the transport options from
 * the certificate and trust controls, and updates the login button.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProtocolSelectionListener implements ItemListener {

    private LoginDialog owner;

    ProtocolSelectionListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        ItemEvent itemEvent0 = itemEvent;
        int i = itemEvent0.getStateChange();
        int i0 = 1;
        if (i == i0) {
            LoginDialog owner = this.owner;
            Object obj = owner.transportBox.getSelectedItem();
            String item = obj.toString();
            String http = "HTTP";
            // The match is exact and case-sensitive: "HTTP" gives 80, "HTTPS" gives 443, and any
            // other name, including lower-case "https", falls back to 1967.
            boolean b = item.equals(http);
            if (b) {
                LoginDialog owner0 = this.owner;
                String string = "80";
                owner0.portField.setText(string);
            } else {
                String https = "HTTPS";
                boolean b0 = item.equals(https);
                if (b0) {
                    LoginDialog owner1 = this.owner;
                    String string0 = "443";
                    owner1.portField.setText(string0);
                } else {
                    LoginDialog owner2 = this.owner;
                    String string1 = "1967";
                    owner2.portField.setText(string1);
                }
            }
            LoginDialog owner3 = this.owner;
            boolean b1 = owner3.useCertificatesBox.isSelected();
            LoginDialog owner4 = this.owner;
            boolean b2 = owner4.alwaysTrustBox.isSelected();
            LoginDialog owner5 = this.owner;
            String trustMode = owner5.getTrustMode();
            // The arguments go in this order: transport, always-trust state, use-certificates
            // state, then trust mode; owner here is the same dialog as this.owner.
            owner.updateTransportOptions(item, b2, b1, trustMode);
            LoginDialog owner6 = this.owner;
            owner6.updateLoginButton();
        }
    }
}
