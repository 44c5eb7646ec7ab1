/*
 * Builds a one-row status strip for an AtermWindow and exposes setters that other code calls to
 * update it. The constructor uses a GridBagLayout to lay out, from left to right, a fixed-size
 * group holding a StatsPanel progress bar and an abort button, followed by message, status, icon
 * and rate labels. Progress, speed and file updates are passed straight on to the StatsPanel. The
 * abort button becomes clickable only after enableAbort, and a click goes through AbortListener to
 * cancel the owner's tasks. Status labels are styled from RecordStore entries looked up by
 * connection security status.
 */
package app.core;

import arc.mf.client.ConnectionSecurityStatus;
import arc.mvdb.RecordStore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ProgressPanel extends JPanel {
    /**
     * Parent window
     */
    final AtermWindow owner;

    /**
     * Labels of the connection from the server and of the client connection, by status.
     */
    final Map storesByStatus = AtermWindow.serverSecurityDescriptions();

    /**
     * Taken from AtermWindow.clientSecurityDescriptions when the panel is created, alongside
     * storesByStatus from the server-side table.
     */
    final Map secondaryStores = AtermWindow.clientSecurityDescriptions();

    public ProgressPanel(AtermWindow parent) {
        super();
        owner = parent;
        setLayout(new GridBagLayout());
        JPanel upperPanel;
        JButton b;
        StatsPanel p;
        Dimension size;
        {
            p = new StatsPanel();
            // Preferred, minimum and maximum sizes are all set to 340x20, so the layout can
            // neither stretch nor shrink the progress bar.
            Dimension sb = new Dimension(340, 20);
            p.setPreferredSize(sb);
            p.setMinimumSize(sb);
            p.setMaximumSize(sb);
            progressBar = p;
            b = new JButton("abort");
            b.setFont(new Font("SansSerif", Font.PLAIN, 11));
            // The button starts disabled and stays so until enableAbort is called.
            b.setEnabled(false);
            size = new Dimension(60, 18);
            b.setPreferredSize(size);
            b.setMinimumSize(size);
            b.setMaximumSize(size);
            b.addActionListener(new AbortListener(this));
            this.abortButton = b;
            {
                JPanel jp = new JPanel();
                jp.setLayout(new BorderLayout());
                // The 420-wide group puts the 340-wide bar in WEST and the button in CENTER, which
                // leaves 80 pixels for the 60-wide button and the 5-pixel FlowLayout gaps.
                size = new Dimension(420, 20);
                jp.setPreferredSize(size);
                jp.setMinimumSize(size);
                jp.setMaximumSize(size);
                upperPanel = jp;
                JPanel lp = new JPanel();
                int align = FlowLayout.LEFT;
                LayoutManager lm = new FlowLayout(align, 5, 0);
                lp.setLayout(lm);
                lp.add(b);
                upperPanel.add(p, BorderLayout.WEST);
                upperPanel.add(lp, BorderLayout.CENTER);
                java.awt.Container f = this;
                java.awt.Component c = upperPanel;
                GridBagConstraints lc = new GridBagConstraints();
                // A weight of 1.0 gives this first cell all the extra horizontal space, and the
                // WEST anchor pins the group to the left, so the zero-weight labels after it stay
                // packed at the right.
                lc.weightx = 1.0;
                lc.anchor = GridBagConstraints.WEST;
                lc.insets = new Insets(0, 0, 0, 0);
                f.add(c, lc);
            }
            {
                JLabel l = new JLabel("");
                l.setFont(new Font("SansSerif", Font.PLAIN, 11));
                java.awt.Container f = this;
                java.awt.Component c = l;
                GridBagConstraints lc = new GridBagConstraints();
                lc.gridx = GridBagConstraints.RELATIVE;
                lc.weightx = 0.0;
                lc.insets = new Insets(0, 0, 0, 20);
                f.add(c, lc);
                messageLabel = l;
            }
            {
                JLabel l = new JLabel("");
                l.setFont(new Font("SansSerif", Font.PLAIN, 11));
                java.awt.Container f = this;
                java.awt.Component c = l;
                GridBagConstraints lc = new GridBagConstraints();
                lc.gridx = GridBagConstraints.RELATIVE;
                lc.weightx = 0.0;
                lc.insets = new Insets(0, 0, 0, 3);
                f.add(c, lc);
                statusLabel = l;
            }
            {
                JLabel l = new JLabel("");
                l.setFont(new Font("SansSerif", Font.BOLD, 11));
                java.awt.Container f = this;
                java.awt.Component c = l;
                GridBagConstraints lc = new GridBagConstraints();
                lc.gridx = GridBagConstraints.RELATIVE;
                lc.weightx = 0.0;
                lc.insets = new Insets(0, 0, 0, 6);
                f.add(c, lc);
                // The label starts with an empty ImageIcon; reset later clears its text but leaves
                // the icon in place.
                l.setIcon(new ImageIcon());
                iconLabel = l;
            }
            {
                JLabel l = new JLabel("");
                l.setFont(new Font("SansSerif", Font.PLAIN, 11));
                java.awt.Container f = this;
                java.awt.Component c = l;
                GridBagConstraints lc = new GridBagConstraints();
                // gridx is left at its default, which is also RELATIVE, so this label still
                // follows the others in the same row.
                lc.anchor = GridBagConstraints.EAST;
                lc.weightx = 0.0;
                lc.insets = new Insets(0, 0, 0, 20);
                f.add(c, lc);
                rateLabel = l;
            }
        }
    }

    public final void updateProgress(final int phase, final long n) {
        // Only a phase of 2 is passed on as 2. Every other value, including 0 or a negative one,
        // reaches the StatsPanel as phase 1.
        if (phase == 2) {
            progressBar.pushState(2, n);
        } else {
            progressBar.pushState(1, n);
        }
    }

    public final void updateSpeed(final long resultBytes, final double n) {
        progressBar.reportSample(resultBytes, n);
    }

    public final void updateFile(final String path, final long resultBytes, final long max, final long n) {
        progressBar.startTask(path, resultBytes, max, n);
    }

    public final void setMessage(final String message) {
        // A null message clears both the text and the tooltip. Otherwise the tooltip repeats the
        // text in full.
        if (message == null) {
            messageLabel.setText("");
            messageLabel.setToolTipText((String) null);
        } else {
            messageLabel.setText(message);
            messageLabel.setToolTipText(message);
        }
    }

    /**
     * Activates the interrupt button
     */
    public final void enableAbort() {
        abortButton.setEnabled(true);
    }

    /**
     * Deactivates the interrupt button
     */
    public final void disableAbort() {
        abortButton.setEnabled(false);
    }

    void reset() {
        // Shows AtermWindow.emptyStatus in the status label and blanks the icon label's text; the
        // icon and the other labels are not changed.
        applyStore(statusLabel, AtermWindow.emptyStatus);
        iconLabel.setText("");
    }

    void setStatusLabel(JLabel label, Map styleMap, ConnectionSecurityStatus status) {
        // The status must have an entry in styleMap. A status without one throws a
        // RuntimeException that names it, and the label is left unchanged.
        RecordStore altStyle = (RecordStore) styleMap.get(status);
        if (altStyle == null) throw new RuntimeException("Unknown status " + status);
        applyStore(label, altStyle);
    }

    static void applyStore(JLabel label, RecordStore style) {
        label.setText(style.getName());
        label.setToolTipText(style.getDescription());
        Color color = style.getColor();
        // A style without a colour keeps the label's current foreground, which may still be the
        // colour set by an earlier status.
        if (color != null) {
            label.setForeground(color);
        }
    }

    private JLabel messageLabel;

    JLabel statusLabel;

    JLabel iconLabel;

    JLabel rateLabel;

    private JButton abortButton;

    public StatsPanel progressBar;
}
