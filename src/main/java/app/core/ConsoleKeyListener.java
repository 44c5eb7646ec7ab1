package app.core;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * keyboard handling of the terminal: Enter runs the input line, Up and Down
 * walk the history (with Ctrl only the entries that start with what was
 * typed), Tab completes, Home goes to the start of the input and Escape clears
 * it. The prompt and the earlier output are kept from being edited.
 *
 */
final class ConsoleKeyListener extends KeyAdapter {
	private AtermWindow terminal;

	ConsoleKeyListener(AtermWindow terminal) {
		this.terminal = terminal;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		AtermWindow terminal = this.terminal;
		int code = e.getKeyCode();
		boolean vertical = code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN;
		// a prefixed history search lasts while Ctrl+Up or Ctrl+Down is pressed
		if (code != KeyEvent.VK_CONTROL && !(vertical && e.isControlDown()))
			AtermWindow.resetSearchPrefix(terminal, null);
		switch (code) {
		case KeyEvent.VK_ENTER:
			e.consume();
			String input = terminal.getCurrentInput();
			AtermWindow.addToHistory(terminal, input);
			AtermWindow.submitInput(terminal, input);
			break;
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
			e.consume();
			if (e.isControlDown())
				terminal.searchHistory(code == KeyEvent.VK_DOWN);
			else
				terminal.navigateHistory(code == KeyEvent.VK_DOWN ? 1 : -1);
			break;
		case KeyEvent.VK_TAB:
			e.consume();
			AtermWindow.completeInput(terminal);
			break;
		case KeyEvent.VK_HOME:
			e.consume();
			AtermWindow.moveCaretToInputStart(terminal);
			break;
		case KeyEvent.VK_ESCAPE:
			e.consume();
			AtermWindow.moveCaretToInputStart(terminal);
			terminal.deleteAfterCaret();
			break;
		case KeyEvent.VK_BACK_SPACE:
		case KeyEvent.VK_LEFT:
			// the caret stops at the end of the prompt
			if (terminal.getInputCaretColumn() == 0
					&& terminal.textArea.getSelectionStart() == terminal.textArea.getSelectionEnd())
				e.consume();
			break;
		default:
			// editing keys outside the input line act at its end instead
			if (!e.isControlDown() && !e.isActionKey() && (!terminal.isOnLastLine() || terminal.getCaretOffsetInLine() < 0))
				terminal.scrollToEnd();
		}
	}
}
