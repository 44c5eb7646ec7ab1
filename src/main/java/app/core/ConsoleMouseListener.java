package app.core;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * opens the context menu of the terminal
 *
 */
final class ConsoleMouseListener extends MouseAdapter {
	private AtermWindow terminal;

	ConsoleMouseListener(AtermWindow terminal) {
		this.terminal = terminal;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		showMenu(e);
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		showMenu(e);
	}

	// the popup trigger comes with the press on some platforms and with the release on others
	private void showMenu(MouseEvent e) {
		if (e.isPopupTrigger())
			terminal.contextMenu.show(terminal.textArea, e.getX(), e.getY());
	}
}
