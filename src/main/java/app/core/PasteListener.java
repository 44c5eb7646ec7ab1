package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * pastes the clipboard text into the input line
 *
 */
final class PasteListener implements ActionListener {
	private AtermWindow terminal;

	PasteListener(AtermWindow terminal) {
		this.terminal = terminal;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		AtermWindow.pasteFromClipboard(terminal);
	}
}
