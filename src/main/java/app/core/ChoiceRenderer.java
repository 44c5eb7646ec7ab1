/*
 * Renders AssetChoice entries in a combo box list by their label. On each render it sets the owner
 * dialog's provider box tooltip to the entry's path, or to its id when the path is empty. Selected
 * rows with a list index also set the list's own tooltip the same way.
 */
package app.core;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

final class ChoiceRenderer extends BasicComboBoxRenderer {
    private LoginDialog owner;

    private ChoiceRenderer(LoginDialog owner) {
        this.owner = owner;
    }

    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        AssetChoice c = null;
        if(value instanceof AssetChoice) {
            c = (AssetChoice)value;
        }

        if(isSelected) {
            this.setBackground(list.getSelectionBackground());
            this.setForeground(list.getSelectionForeground());
            // Index -1 is the combo's closed display cell, so only rows in the open popup set the
            // list tooltip.
            if(index >= 0) {
                list.setToolTipText(StringJoiner.isNotEmpty(c.path) ? c.path : c.id);
            }
        } else {
            this.setBackground(list.getBackground());
            this.setForeground(list.getForeground());
        }

        this.setText(c == null ? "" : value.toString());
        this.owner.providerBox.setToolTipText(c == null ? "" : (StringJoiner.isNotEmpty(c.path) ? c.path : c.id));
        return this;
    }

    /**
     * Package-visible constructor that forwards to the private one; the byte argument is ignored.
     */
    ChoiceRenderer(LoginDialog owner, byte unused) {
        this(owner);
    }
}
