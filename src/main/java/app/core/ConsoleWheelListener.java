package app.core;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;

/**
 * scrolls the terminal: a wheel listener on the text area keeps the events
 * from its scroll pane, so they are handed on to it
 *
 */
final class ConsoleWheelListener implements MouseWheelListener {
	private AtermWindow terminal;

	ConsoleWheelListener(AtermWindow terminal) {
		this.terminal = terminal;
	}

	@Override
	public final void mouseWheelMoved(MouseWheelEvent e) {
		terminal.scrollPane.dispatchEvent(SwingUtilities.convertMouseEvent(terminal.textArea, e, terminal.scrollPane));
	}
}
