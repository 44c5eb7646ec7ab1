package app.core;

import arc.mf.client.ConnectionSecurityStatus;
import arc.mvdb.RecordStore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * terminal component and state management class
 *
 */

public final class AtermWindow extends ExitFrame {
	// default terminal font
	private static Font textFont = new Font("Lucida", Font.PLAIN, 14);
	// menu and status font
	private static Font menuFont = new Font("Lucida", Font.PLAIN, 11);
	// default terminal colors
	private static Color textColor = new Color(255, 255, 255);
	private static Color backgroundColor = new Color(0, 0, 64);
	private static Color caretColor = new Color(128, 255, 128);
	private static Color selectionColor = new Color(128, 128, 128);
	// colors used to show the connection security status
	static final Color unknownStatusColor = Color.RED;
	static final Color openStatusColor = Color.RED;
	static final Color untrustedStatusColor = Color.RED;
	static final Color trustedStatusColor = new Color(0, 128, 0);
	static final RecordStore emptyStatus = new RecordStore("", "", Color.BLACK);

	// TInterface reference (ie: the command processor)
	ConsoleListener completer;
	// the text area is wrapped in a scroll pane
	JScrollPane scrollPane = null;
	// the text area is the main UX component of the window
	JTextArea textArea = null;
	// busy flag: TRUE means waiting for a command to complete
	boolean busy = false;
	// cursor of the text area saved while busy
	private Cursor savedCursor = null;
	// status bar to display informational messages on a single line
	public ProgressPanel statusBar;
	// tasks to execute in sequence
	Stack taskStack = new Stack();
	// current prompt string
	String prompt = null;
	// command history: contains Strings
	Vector history = new Vector();
	// current history location
	int historyIndex = 0;
	// savedInput saves partial input while viewing history
	private String savedInput = null;
	// filter string for prefixed searching in the history
	String searchPrefix = null;
	// output streams used as replacements for System.out
	public MultiPrintStream outStream = null;
	public ConsoleStream outBuffer = null;
	// JobWorker permits asynchronous execution of commands
	JobWorker worker = null;
	// freshLine is TRUE if the prompt is already on a fresh line
	boolean freshLine = true;
	JPopupMenu contextMenu;
	JMenuItem copyItem;
	JMenuItem cutItem;
	JMenuItem pasteItem;
	JMenuItem selectAllItem;

	/**
	 * TRUE if an output stream has been connected and is being echoed to the
	 * screen through System.out
	 */
	boolean redirected = false;
	/** used to close the redirection stream and revert printing back to screen */
	StreamHandle secondaryOutput = null;
	/**
	 * default output that can be reverted to as an output stream
	 */
	DefaultOutput defaultOutput = new DefaultOutput(this);

	/**
	 * pushTask and popTask are called when custom Actions are used so that the
	 * user has the ability to cancel (or prematurely terminate) the task quickly.
	 * Aborting is disabled when no more tasks are on the stack.
	 */
	public final void pushTask(Action task) {
		// Abort is enabled only on the transition from empty to one task. Nested pushes leave it
		// as is.
		taskStack.push(task);
		if (taskStack.size() == 1)
			statusBar.enableAbort();
	}

	/**
	 * pushTask and popTask are called when custom Actions are used so that the
	 * user has the ability to cancel (or prematurely terminate) the task quickly.
	 * Aborting is disabled when no more tasks are on the stack.
	 */
	public final void popTask() {
		// The guard lets surplus popTask calls pass without an EmptyStackException. Abort is
		// disabled once the stack is empty.
		if (!taskStack.isEmpty())
			taskStack.pop();
		if (taskStack.isEmpty())
			statusBar.disableAbort();
	}

	/**
	 * creates the terminal window
	 * 
	 * @param tInterface command processor, win64title window title text
	 */
	public AtermWindow(ConsoleListener tInterface, String win64title) {
		super("Aterm");

		// save the command processor reference
		completer = tInterface;
		// set default prompt
		String promptString = "> ";
		prompt = promptString;
		// replace the System output stream
		try {
			this.outBuffer = new ConsoleStream(this);
			this.outStream = new MultiPrintStream(outBuffer);
		} catch (Throwable t) {
		}
		// System.setOut is process-wide, so every System.out print in the program goes through
		// outStream.
		System.setOut(outStream);
		// set window title
		setTitle(win64title);
		// UX layout is border layout
		BorderLayout layout = new BorderLayout();
		Container pane = this.getContentPane();
		pane.setLayout(layout);
		Container panel = pane;
		// default preferred size is somewhat arbitrary
		Dimension pref = new Dimension(1000, 500);
		JPanel top = new JPanel(new BorderLayout());
		top.setPreferredSize(pref);
		// create the console and associated listeners
		this.textArea = new JTextArea();
		this.textArea.setTransferHandler(new TextTransferHandler(this));
		this.textArea.addKeyListener(new ConsoleKeyListener(this));
		this.textArea.addMouseListener(new ConsoleMouseListener(this));
		this.textArea.addMouseWheelListener(new ConsoleWheelListener(this));
		this.textArea.setLineWrap(true);

		// sets up for console text input and output
		this.textArea.setFont(textFont);
		this.textArea.setForeground(textColor);
		this.textArea.setBackground(backgroundColor);
		this.textArea.setCaretColor(caretColor);
		this.textArea.setSelectionColor(selectionColor);
		this.textArea.setTabSize(2);
		// clear the status bar (if any)
		boolean status1 = true;
		if (this.statusBar != null)
			statusBar.progressBar.reset();
		// clear the text area and position focus
		this.textArea.setText("");
		this.freshLine = status1;
		// The text area starts disabled and is enabled by setBusy(false).
		this.textArea.setEnabled(false);
		// the text area scrolls inside a scroll pane
		this.scrollPane = new JScrollPane();
		this.scrollPane.setViewportView(this.textArea);
		top.add(this.scrollPane, BorderLayout.CENTER);

		panel.add(top, BorderLayout.CENTER);
		// status bar at the bottom of the window
		this.statusBar = new ProgressPanel(this);
		this.getContentPane().add(statusBar, BorderLayout.SOUTH);
		// must be packed when it's the size you want
		this.pack();

		// context menu
		this.contextMenu = new JPopupMenu();
		this.contextMenu.setFont(menuFont);
		this.contextMenu.addPopupMenuListener(new ContextMenuListener(this));
		this.selectAllItem = new JMenuItem("Select All");
		this.selectAllItem.setMnemonic((int) 'A');
		this.selectAllItem.setEnabled(true);
		// 65 is KeyEvent.VK_A and 2 is InputEvent.CTRL_MASK, giving Ctrl+A. The other items use 67
		// (C), 88 (X) and 86 (V) with the same mask.
		KeyStroke acc = KeyStroke.getKeyStroke(65, 2);
		this.selectAllItem.setAccelerator(acc);
		this.selectAllItem.addActionListener(new SelectAllListener(this));

		this.copyItem = new JMenuItem("Copy");
		// Only Select All starts enabled. Copy, Cut and Paste start disabled.
		this.copyItem.setEnabled(false);
		this.copyItem.setMnemonic((int) 'C');
		this.copyItem.setAccelerator(KeyStroke.getKeyStroke(67, 2));
		this.copyItem.addActionListener(new CopyListener(this));

		this.cutItem = new JMenuItem("Cut");
		this.cutItem.setEnabled(false);
		this.cutItem.setMnemonic((int) 'X');
		this.cutItem.setAccelerator(KeyStroke.getKeyStroke(88, 2));
		this.cutItem.addActionListener(new CutListener(this));

		this.pasteItem = new JMenuItem("Paste");
		this.pasteItem.setEnabled(false);
		this.pasteItem.setMnemonic((int) 'P');
		this.pasteItem.setAccelerator(KeyStroke.getKeyStroke(86, 2));
		this.pasteItem.addActionListener(new PasteListener(this));

		// adding components to the context menu
		this.contextMenu.add(this.selectAllItem);
		this.contextMenu.add(this.copyItem);
		this.contextMenu.add(this.cutItem);
		this.contextMenu.add(this.pasteItem);

	}

	/**
	 * printAsync() Asynchronous method to print one string and then terminate the
	 * current line. The optional flushPrompt flag writes the prompt afterwards if
	 * the last line is empty. This method can be called from threads outside of
	 * the Swing threads using the SwingUtilities mechanism.
	 */
	public final void printAsync(String text, boolean flushPrompt) {
		// Swing components are touched only on the event dispatch thread. Calls from other threads
		// are queued as a PrintTask.
		if (SwingUtilities.isEventDispatchThread())
			this.printNow(text, flushPrompt);
		else
			SwingUtilities.invokeLater(new PrintTask(this, text, flushPrompt));
	}

	/**
	 * print a string and then terminate the line
	 * 
	 * @param text        the text to print
	 * @param flushPrompt TRUE means add the prompt after printing too
	 */
	final void printNow(String text, boolean flushPrompt) {
		// record what was typed at the prompt before printing
		String input = getCurrentInput();
		// move to a new line and then print and terminate the line
		this.outStream.println();
		// The first println moves past the prompt line so the text never joins the user's partial
		// input.
		this.outStream.println(text);
		this.outStream.flush();
		// add the prompt
		if (flushPrompt)
			flushIfEmpty();
		// restore what was typed at the prompt
		if (input != null)
			this.setInputLine(input);
	}

	/**
	 * clears the console output
	 */
	public void clearText() {
		try {
			String text = "";
			this.textArea.setText(text);
		} catch (Throwable t) {
			// unexpected exception
			t.printStackTrace();
		}
	}

	/**
	 * resetStyle() Returns the console to the default font, line wrapping,
	 * colours and prompt.
	 */
	public final void resetStyle() {
		textArea.setFont(textFont);
		textArea.setLineWrap(true);
		textArea.setBackground(backgroundColor);
		textArea.setForeground(textColor);
		String promptString = "> ";
		prompt = promptString;
	}

	private static String toHex(Color c) {
		// Masking with 0x00ffffff drops the alpha byte, and the loop left-pads to six digits. For
		// example, Color(0, 0, 64) has getRGB() 0xFF000040, which masks to 0x40 and returns
		// "#000040".
		String hex = Integer.toHexString(c.getRGB() & 0x00ffffff);
		while (hex.length() < 6)
			hex = "0" + hex;
		hex = "#" + hex;
		return hex;
	}

	/**
	 * returns a hex String representing the background colour
	 * 
	 * @return String the hex string
	 */
	public final String getBackgroundHex() {
		Color c = this.textArea.getBackground();
		return AtermWindow.toHex(c);
	}

	/**
	 * set current screen background color
	 * 
	 * @param color (a string accepted by Color.decode)
	 */
	public final void setBackgroundHex(String color) {
		// Color.decode accepts forms such as "#RRGGBB", "0xRRGGBB" or a decimal integer, and
		// throws NumberFormatException otherwise.
		this.textArea.setBackground(Color.decode(color));
	}

	public final void setCaretColorHex(String color) {
		this.textArea.setCaretColor(Color.decode(color));
	}

	/**
	 * returns a hex String representing the foreground colour
	 * 
	 * @return String the hex string
	 */
	public final String getForegroundHex() {
		Color c = this.textArea.getForeground();
		return AtermWindow.toHex(c);
	}

	/**
	 * set current screen foreground color
	 * 
	 * @param color (a string accepted by Color.decode)
	 */
	public final void setForegroundHex(String color) {
		this.textArea.setForeground(Color.decode(color));
	}

	/**
	 * set current text size
	 * 
	 * @param size integer screen point size of the text
	 */
	public final void setFontSize(int size) {
		// Zero or negative sizes are ignored. deriveFont keeps the family and style.
		if (size <= 0)
			return;
		Font oldFont = this.textArea.getFont();
		Font newFont = oldFont.deriveFont((float) size);
		this.textArea.setFont(newFont);
	}

	/**
	 * get current text size
	 * 
	 * @return integer size of the current text
	 */
	public final int getFontSize() {
		Font currentFont = this.textArea.getFont();
		return currentFont.getSize();
	}

	/**
	 * set current text font name
	 * 
	 * @param textFont String text font name
	 */
	public final void setFontName(String textFont) {
		int size = this.getFontSize();
		// The style resets to plain while the size is kept. An unknown family name falls back
		// to the platform's default logical font.
		Font newFont = new Font(textFont, Font.PLAIN, size);
		this.textArea.setFont(newFont);
	}

	/**
	 * get current text font name
	 * 
	 * @return String text font name
	 */
	public final String getFontName() {
		Font currentFont = this.textArea.getFont();
		return currentFont.getName();
	}

	/**
	 * enables and disables line wrapping
	 * 
	 * @param wrap boolean TRUE means enabled, default mode
	 */
	public final void setLineWrap(boolean wrap) {
		this.textArea.setLineWrap(wrap);
	}

	/**
	 * set the status bar message
	 * 
	 * @param message informational message to display
	 */
	public final void setStatus(String message) {
		this.statusBar.setMessage(message);
	}

	/**
	 * writes the prompt if the last line is empty
	 */
	void flushIfEmpty() {
		// start at the beginning of a fresh line
		if (isLastLineEmpty())
			flushOutput();
	}

	/**
	 * flush the prompt to the output stream
	 */
	void flushOutput() {
		writePrompt(this.outStream);
	}

	/**
	 * appends the user prompt to the text of the terminal
	 * 
	 * @param stream
	 */
	private void writePrompt(PrintStream stream) {
		// Writing a prompt always leaves freshLine false. The caret then moves to the end so
		// typing follows the prompt.
		if (this.freshLine)
			this.freshLine = false;
		stream.print(this.prompt);
		stream.flush();
		moveCaretToEnd();
	}

	/**
	 * returns true if the last line contains no text
	 *
	 * @return boolean TRUE = nothing found, empty line
	 */
	private boolean isLastLineEmpty() {
		try {
			int lastLine = textArea.getLineCount() - 1;
			int start = textArea.getLineStartOffset(lastLine);
			int finish = textArea.getLineEndOffset(lastLine);
			// Equal start and end offsets mean the text ends with a line break or is empty.
			if (start == finish)
				return true;
		} catch (BadLocationException t) {
			throw Utils.toUnchecked(t);
		}
		return false;
	}

	/**
	 * move the caret to the end of the line
	 */
	private void moveCaretToEnd() {
		try {
			int lastLine = textArea.getLineCount() - 1;
			int finish = textArea.getLineEndOffset(lastLine);
			textArea.setCaretPosition(finish);
		} catch (BadLocationException t) {
			throw Utils.toUnchecked(t);
		}
	}

	/**
	 * returns the text typed after the prompt on the last line
	 */
	final String getCurrentInput() {
		String input = "";
		try {
			int lastLine = textArea.getLineCount() - 1;
			// This assumes the last line begins with the current prompt. For the last line "> ls"
			// with prompt "> ", reading starts two characters in and returns "ls". If the line is
			// shorter than the prompt, getText throws and "" is returned.
			int start = textArea.getLineStartOffset(lastLine) + this.prompt.length();
			int end = textArea.getLineEndOffset(lastLine);
			input = textArea.getText(start, end - start);
		} catch (Exception ex) {
			// ignore exception
		}
		return input;
	}

	/**
	 * get the current caret position relative to the start of the input
	 */
	final int getInputCaretColumn() {
		try {
			int end = textArea.getLineCount() - 1;
			int start = textArea.getLineStartOffset(end);
			int position = textArea.getCaretPosition();
			// Returns 0 when the caret is within or before the prompt. For example, a caret 5
			// characters into "> hello" gives column 3.
			int column = (position - start) - this.prompt.length();
			if (column > 0)
				return column;
		} catch (Throwable ex) {
		}
		return 0;
	}

	/**
	 * reload another line from the history list by scrolling through it 1 line at a
	 * time, forwards or backwards
	 * 
	 * @param direction -1 = older entry, 1 = newer entry
	 * @return TRUE means the history change was made
	 */
	public final boolean navigateHistory(int direction) {
		// A zero step changes nothing and counts as success. Steps other than ±1 are accepted and
		// may skip entries.
		if (direction == 0)
			return true;
		int nextIndex = this.historyIndex + direction;
		if (nextIndex < 0)
			return false;
		// check for reverse transition to a saved input
		if (nextIndex >= this.history.size()) {
			if (this.savedInput != null) {
				setInputLine(this.savedInput);
				this.savedInput = null;
				this.historyIndex = this.history.size();
				return true;
			}
			return false;
		}
		// if scrolling upwards and there is no saved input
		if (direction < 0 && this.savedInput == null)
			this.savedInput = getCurrentInput();
		// load the next line (either +1 or -1)
		String nextInput = (String) this.history.get(nextIndex);
		setInputLine(nextInput);
		this.historyIndex = nextIndex;
		return true;
	}

	/**
	 * search forwards or backwards in the history list for an item starting with
	 * the search prefix
	 * 
	 * @param forward TRUE means search downwards through the list
	 */
	final boolean searchHistory(boolean forward) {
		// collect the search field when a sequence starts (if needed)
		if (this.searchPrefix == null)
			this.searchPrefix = getCurrentInput().trim();
		// get locals just to make it easier to type and shorter
		String prefix = this.searchPrefix;
		int index = this.historyIndex;
		// forward
		if (forward) {
			// The search starts at the neighbour of historyIndex, so the entry currently shown is
			// never matched again.
			while (index + 1 < this.history.size()) {
				String item = (String) this.history.get(index + 1);
				if (item.startsWith(prefix)) {
					setInputLine(item);
					this.historyIndex = index + 1;
					return true;
				}
				index++;
			}
			// backwards
		} else {
			while (index > 0) {
				String item = (String) this.history.get(index - 1);
				if (item.startsWith(prefix)) {
					setInputLine(item);
					this.historyIndex = index - 1;
					return true;
				}
				index--;
			}
		}
		return false;
	}

	/**
	 * paste text into the current input line
	 *
	 * @param text String the text to paste, after linebreaks are replaced
	 */
	public final void pasteText(String text) {
		try {
			// first remove new lines and carriage returns
			String s = text.replaceAll("\\n", " ");
			s = s.replaceAll("\\r", " ");
			// find the prospective insertion point based on the caret location.
			int start = this.textArea.getSelectionStart();
			int end = this.textArea.getSelectionEnd();
			int lastLine = textArea.getLineCount() - 1;
			int lineStart = textArea.getLineStartOffset(lastLine);
			lineStart += this.prompt.length();
			int finish = this.textArea.getLineEndOffset(lastLine);
			// final checks to adapt the selection start/finish
			if (start < lineStart) {
				// the caret has been moved outside the input line
				// the insert point becomes the end of the line
				start = finish;
				end = finish;
			}
			// do the insertion
			this.textArea.replaceRange(s, start, end);
		} catch (Throwable t) {
			// ignore exceptions at this time
		}
	}

	/**
	 * replaces the current user input line with the specified string
	 * 
	 * @param input
	 */
	final void setInputLine(String input) {
		try {
			// find out where this line begins and ends
			int lastLine = textArea.getLineCount() - 1;
			int first = textArea.getLineStartOffset(lastLine);
			first += this.prompt.length();
			int last = textArea.getLineEndOffset(lastLine);
			// replace whatever is there now
			this.textArea.replaceRange(input, first, last);
			// reset scrolling and caret location
			this.scrollPane.getHorizontalScrollBar().setValue(0);
			this.scrollToEnd();
		} catch (Exception ex) {
			// ignore exception
		}
	}

	/**
	 * delete everything after the caret to the end of the line
	 */
	final boolean deleteAfterCaret() {
		try {
			// the only area we're interested in - and we know its beginning
			int pos = this.textArea.getCaretPosition();
			int last = this.textArea.getLineCount() - 1;
			int first = this.textArea.getLineStartOffset(last);
			first += this.prompt.length();
			// are we trying to delete the prompt?
			if (pos < first)
				return false;
			int end = this.textArea.getLineEndOffset(last);
			this.textArea.replaceRange("", pos, end);
		} catch (Throwable ex) {
			// ignore exception
		}
		return true;
	}

	/**
	 * ensure that the newest output is visible
	 */
	final void scrollToEnd() {
		try {
			int last = textArea.getLineCount() - 1;
			int end = textArea.getLineEndOffset(last);
			textArea.setCaretPosition(end);
		} catch (Throwable ex) {
			// ignore exception
		}
	}

	/**
	 * get the caret position in the caret line relative to the end of the prompt
	 */
	final int getCaretOffsetInLine() {
		int result = 0;
		try {
			int line = textArea.getLineOfOffset(textArea.getCaretPosition());
			result = textArea.getCaretPosition() - textArea.getLineStartOffset(line);
			// This measures the caret's own line, which may not be the input line. The result is
			// negative when the caret is inside the prompt.
			result -= this.prompt.length();
		} catch (Exception ex) {
			// ignore exception
		}
		return result;
	}

	/**
	 * get the length of the caret line without the prompt
	 */
	final int getLineInputLength() {
		int result = 0;
		try {
			int line = textArea.getLineOfOffset(textArea.getCaretPosition());
			result = textArea.getLineEndOffset(line) - textArea.getLineStartOffset(line);
			// This can be negative on output lines shorter than the prompt.
			result -= this.prompt.length();
		} catch (Exception ex) {
			// ignore exception
		}
		return result;
	}

	/**
	 * tests whether the caret resides on the last line
	 *
	 * @return boolean TRUE means yes and this is important in several tests
	 */
	public final boolean isOnLastLine() {
		// Both helpers return 0 on failure, so an error on both sides reads as being on the last
		// line.
		if (getLastLineIndex() == getCaretLine())
			return true;
		return false;
	}

	/**
	 * get the index of the last line in the terminal
	 */
	final int getLastLineIndex() {
		int result = 0;
		try {
			result = textArea.getLineCount() - 1;
		} catch (Exception ex) {
			// ignore exception
		}
		return result;
	}

	/**
	 * get the index of the caret line
	 */
	final int getCaretLine() {
		int result = 0;
		try {
			result = textArea.getLineOfOffset(textArea.getCaretPosition());
		} catch (Exception ex) {
			// ignore exception
		}
		return result;
	}

	/**
	 * sets the busy state. Set to TRUE when waiting for the completion of a
	 * command: the text area is disabled and shows a wait cursor. Clear it when
	 * the job completes.
	 *
	 * @param busy TRUE means a command is running
	 */
	@Override
	public final void setBusy(boolean busy) {
		this.busy = busy;
		this.textArea.setEnabled(!busy);
		if (busy) {
			// The cursor is captured only if none is saved yet. A second setBusy(true) would
			// otherwise save the wait cursor and restore it later.
			if (savedCursor == null)
				savedCursor = textArea.getCursor();
			textArea.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		else {
			// Without a prior setBusy(true), savedCursor is null, and a null cursor makes the text
			// area inherit its parent's cursor.
			textArea.setCursor(savedCursor);
			savedCursor = null;
		}
		// Focus returns to the text area when a command finishes so typing can continue at once.
		if (!busy)
			textArea.requestFocusInWindow();
	}


	public final void resetOutput() {
		// remove the redirection streams
		this.outStream.removeStreamsAssignableTo(StreamHandle.class);
		redirected = false;
	}

	/**
	 * pastes the text content of the system clipboard (if any) into the input line
	 */
	static void pasteFromClipboard(AtermWindow terminal) {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(terminal);
		if (contents != null) {
			try {
				// Non-text clipboard contents throw UnsupportedFlavorException, which is ignored,
				// so nothing is pasted.
				String text = contents.getTransferData(DataFlavor.stringFlavor).toString();
				if (text != null && text.length() > 0)
					terminal.pasteText(text);
			} catch (Throwable t) {
				// ignore exceptions at this time
			}
		}
	}

	/**
	 * adds a command to the history unless it repeats the last entry
	 */
	static void addToHistory(AtermWindow terminal, String command) {
		if (command != null && !command.equals("")) {
			// Empty commands are skipped, as is a command equal to the newest entry. historyIndex
			// still moves past the end. For history [a, b], adding "b" leaves the list unchanged
			// and the index at 2.
			if (terminal.history.size() == 0 || !((String) terminal.history.lastElement()).equals(command))
				terminal.history.add(command);
			terminal.historyIndex = terminal.history.size();
			terminal.savedInput = null;
		}
	}

	/**
	 * appends text to the terminal and keeps the end visible
	 */
	static void appendText(AtermWindow terminal, String text) {
		terminal.textArea.append(text);
		terminal.scrollToEnd();
	}

	/**
	 * moves the caret to the start of the input, just after the prompt
	 */
	static void moveCaretToInputStart(AtermWindow terminal) {
		try {
			terminal.scrollPane.getHorizontalScrollBar().setValue(0);
			int lastLine = terminal.textArea.getLineCount() - 1;
			terminal.textArea.setCaretPosition(terminal.textArea.getLineStartOffset(lastLine) + terminal.prompt.length());
		} catch (Throwable t) {
			// ignore exception
		}
	}

	/**
	 * echoes the current input and hands it to the worker thread for execution
	 */
	static void submitInput(AtermWindow terminal, String text) {
		String input = terminal.getCurrentInput();
		String remainder = null;
		(terminal.secondaryOutput != null && terminal.redirected ? terminal.secondaryOutput : terminal.defaultOutput)
				.print((input != null ? input : "") + (remainder != null ? remainder : ""));
		// the worker thread is started on first use
		if (terminal.worker == null) {
			terminal.worker = new JobWorker(terminal, terminal, new WorkerListener(terminal), new WorkerCallback(terminal));
			Thread thread = new Thread(terminal.worker);
			thread.start();
		}
		JobWorker worker = terminal.worker;
		worker.requests.add(new JobRequest(worker, input, remainder));
	}

	/**
	 * completes the current input from the candidates offered by the command
	 * processor, or lists the candidates when no common completion exists
	 */
	static void completeInput(AtermWindow terminal) {
		String input = terminal.getCurrentInput();
		Collection candidates = terminal.completer.complete(input);
		// Completion output goes to the first stream of outStream, not through System.out.
		PrintStream stream = (PrintStream) terminal.outStream.streams.get(0);
		if (candidates != null && candidates.size() != 0) {
			String common;
			if (candidates.size() == 0) {
				common = null;
			} else if (candidates.size() == 1) {
				common = ((CompletionCandidate) candidates.iterator().next()).name;
			} else {
				// longest prefix of the first candidate shared by all candidates
				common = null;
				// The loop grows a prefix of the first candidate until some candidate no longer
				// starts with it. For "list", "lint" and "lock", the prefix "l" matches all three,
				// then "li" fails on "lock", so common is "l". It also stops once the prefix is
				// the whole first name.
				int length = 1;
				search: while (true) {
					Iterator iterator = candidates.iterator();
					CompletionCandidate first = (CompletionCandidate) iterator.next();
					String prefix = first.name.substring(0, length++);
					while (iterator.hasNext()) {
						CompletionCandidate next = (CompletionCandidate) iterator.next();
						if (!next.name.startsWith(prefix))
							break search;
					}
					common = prefix;
					if (length > first.name.length())
						break;
				}
			}
			// Candidates are expected to start with the typed input, and only the part after it is
			// printed. For input "li" and common "list", "st" is appended.
			if (common != null && !common.equals(input)) {
				stream.print(common.substring(input.length()));
			} else {
				// With no longer completion, several candidates are listed and then the prompt and
				// input are redrawn. The beep sounds whether or not a list was printed.
				if (candidates.size() > 1) {
					stream.println();
					for (CompletionCandidate candidate : (Collection<CompletionCandidate>) candidates)
						candidate.printTo(stream);
					stream.println();
					terminal.writePrompt(stream);
					stream.print(input);
				}
				Toolkit.getDefaultToolkit().beep();
			}
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
		stream.flush();
	}

	/**
	 * ends a prefixed history search
	 */
	static String resetSearchPrefix(AtermWindow terminal, String text) {
		// Clearing the prefix makes the next searchHistory capture a new one from the current
		// input.
		terminal.searchPrefix = null;
		return null;
	}

	/**
	 * descriptions of the security status of the connection from the server
	 */
	static Map serverSecurityDescriptions() {
		// A fresh map is built on each call. The four statuses are keyed, and only TRUSTED is
		// shown in green.
		Map map = new HashMap<>();
		map.put(ConnectionSecurityStatus.UNKNOWN,
				new RecordStore("UNKNOWN",
						"<html>The status of the connection from the server could not be determined.</html>",
						unknownStatusColor));
		map.put(ConnectionSecurityStatus.OPEN,
				new RecordStore("NOT ENCRYPTED",
						"<html>The connection from the server is not encrypted.<br/>Someone could steal sensitive information.</html>",
						openStatusColor));
		map.put(ConnectionSecurityStatus.UNTRUSTED,
				new RecordStore("UNTRUSTED",
						"<html>You have connected to the server without verifying its identity.<br/>Someone could impersonate the server and steal sensitive information.</html>",
						untrustedStatusColor));
		map.put(ConnectionSecurityStatus.TRUSTED,
				new RecordStore("TRUSTED", "<html>The identity of the server has been authenticated.</html>",
						trustedStatusColor));
		return map;
	}

	/**
	 * descriptions of the security status of the client connection
	 */
	static Map clientSecurityDescriptions() {
		Map map = new HashMap<>();
		map.put(ConnectionSecurityStatus.UNKNOWN,
				new RecordStore("UNKNOWN", "<html>The status of the client connection could not be determined.</html>",
						unknownStatusColor));
		map.put(ConnectionSecurityStatus.OPEN,
				new RecordStore("NOT ENCRYPTED",
						"<html>The connection to the server is not encrypted.<br/>Someone could steal sensitive information.</html>",
						openStatusColor));
		// On the client side, UNTRUSTED means the server does not trust this client, not that the
		// server is unverified.
		map.put(ConnectionSecurityStatus.UNTRUSTED,
				new RecordStore("UNTRUSTED",
						"<html>The server does NOT trust this connection.<br/> This may restrict the commands you are able to execute.</html>",
						untrustedStatusColor));
		map.put(ConnectionSecurityStatus.TRUSTED,
				new RecordStore("TRUSTED",
						"<html>The server has authenticated your identity, and trusts this connection.</html>",
						trustedStatusColor));
		return map;
	}

	/**
	 * cancels all tasks on the stack
	 */
	static void cancelTasks(AtermWindow terminal) {
		if (terminal.taskStack != null) {
			// Tasks are cancelled newest first. Unlike popTask, this does not disable abort in the
			// status bar.
			while (!terminal.taskStack.isEmpty()) {
				Action task = (Action) terminal.taskStack.pop();
				task.execute();
			}
		}
	}

}
