package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * selects all text of the terminal and then disables the Select All item
 * 
 *
 */
final class SelectAllListener implements ActionListener {
	private AtermWindow terminal;

	SelectAllListener(AtermWindow terminal) {
		this.terminal = terminal;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		terminal.textArea.selectAll();
		// Select All stays disabled after use until something enables it again.
		terminal.selectAllItem.setEnabled(false);
	}
}
