/*
 * When a server profile is picked, looks it up by its display text and copies its stored settings
 * into the dialog: transport, port, compression and proxy checkboxes, then the transport options.
 * An unknown profile leaves every field unchanged.
 */
package app.core;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProfileSelectionListener implements ItemListener {

    private LoginDialog owner;

    ProfileSelectionListener(LoginDialog loginDialog) {
        super();
        this.owner = loginDialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        int i = itemEvent.getStateChange();
        if (i == 1) {
            Object obj = this.owner.serverBox.getSelectedItem();
            String profile = obj.toString();
            ChoiceItem serverEntry = this.owner.findServer(profile);
            if (serverEntry != null) {
                // ChoiceItem fields feed these controls as follows: name fills the transport box,
                // label the port, readOnly the compress box and required the proxy box.
                this.owner.transportBox.setSelectedItem(serverEntry.name);
                this.owner.portField.setText(serverEntry.label);
                this.owner.compressBox.setSelected(serverEntry.readOnly);
                this.owner.proxyBox.setSelected(serverEntry.required);
                LoginDialog owner = this.owner;
                String name = serverEntry.name;
                boolean hidden = serverEntry.hidden;
                boolean selected = serverEntry.selected;
                String hint = serverEntry.hint;
                owner.updateTransportOptions(name, hidden, selected, hint);
            }
        }
    }
}
