package app.core;

import javax.swing.JFrame;

/**
 * Top-level frame of the application. Subclasses show when the frame is busy
 * running a command.
 */
public class AppFrame extends JFrame {

	public AppFrame() {
		super();
	}

	/**
	 * sets the busy state; this frame shows nothing for it
	 *
	 * @param busy TRUE means a command is running
	 */
	public void setBusy(boolean busy) {
	}
}
