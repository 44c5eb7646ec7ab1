package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * cuts the selected text of the input line to the clipboard
 *
 */
final class CutListener implements ActionListener {
	private AtermWindow terminal;

	CutListener(AtermWindow terminal) {
		this.terminal = terminal;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		terminal.textArea.cut();
	}
}
