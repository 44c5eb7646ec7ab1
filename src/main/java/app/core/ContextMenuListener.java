package app.core;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * enables the context menu items that apply when the menu opens
 *
 */
final class ContextMenuListener implements PopupMenuListener {
	private AtermWindow terminal;

	ContextMenuListener(AtermWindow terminal) {
		this.terminal = terminal;
	}

	@Override
	public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		boolean selected = terminal.textArea.getSelectionStart() != terminal.textArea.getSelectionEnd();
		terminal.selectAllItem.setEnabled(true);
		terminal.copyItem.setEnabled(selected);
		// only the input line can be cut
		terminal.cutItem.setEnabled(selected && terminal.isOnLastLine());
		boolean text = false;
		try {
			text = Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
		} catch (Throwable t) {
			// clipboard unavailable
		}
		terminal.pasteItem.setEnabled(text);
	}

	@Override
	public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public final void popupMenuCanceled(PopupMenuEvent e) {
	}
}
