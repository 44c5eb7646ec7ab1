/*
 * Shows the multi-factor wait state in the dialog: the remaining-seconds message, a tooltip naming
 * the device the push notification went to, and a disabled password field. It sets the same label
 * text that MfaCountdownRunnable sets and adds the tooltip and the field lock. MfaResetRunnable
 * clears the text and enables the field again.
 */
package app.core;

public final class MfaNotificationRunnable implements Runnable {

    private long secondsLeft;
    private String deviceName;
    private String deviceLabel;
    private LoginDialog owner;

    public MfaNotificationRunnable(LoginDialog loginDialog, long l, String s, String s0) {
        super();
        this.owner = loginDialog;
        this.secondsLeft = l;
        this.deviceName = s;
        this.deviceLabel = s0;
    }

    @Override
    public final void run() {
        String string = "Waiting for multi-factor approval: ";
        StringBuilder strbuilder0 = new StringBuilder(string);
        long time = this.secondsLeft;
        StringBuilder strbuilder1 = strbuilder0.append(time);
        String string0 = " seconds remaining.";
        String s = strbuilder1.append(string0).toString();
        this.owner.messageLabel.setText(s);
        String string1 = "Multi-factor push notification has been sent to device: ";
        StringBuilder strbuilder2 = new StringBuilder(string1);
        String deviceName = this.deviceName;
        StringBuilder strbuilder3 = strbuilder2.append(deviceName);
        String string2 = " named ";
        StringBuilder strbuilder4 = strbuilder3.append(string2);
        String deviceLabel = this.deviceLabel;
        // For example, device "phone" with label "Work" gives "Multi-factor push notification has
        // been sent to device: phone named Work".
        String s0 = strbuilder4.append(deviceLabel).toString();
        this.owner.messageLabel.setToolTipText(s0);
        boolean b = false;
        // No password can be typed while approval is pending; MfaResetRunnable enables the field
        // again.
        this.owner.passwordField.setEnabled(b);
    }
}
