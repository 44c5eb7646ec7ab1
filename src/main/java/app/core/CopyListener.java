package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * copies the selected text of the terminal to the clipboard
 *
 */
final class CopyListener implements ActionListener {
	private AtermWindow terminal;

	CopyListener(AtermWindow terminal) {
		this.terminal = terminal;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		terminal.textArea.copy();
	}
}
