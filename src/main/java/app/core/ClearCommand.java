/*
 * Shell command that empties the terminal window's output buffer and its on-screen text.
 */
package app.core;

import arc.shell.Shell;
import arc.utils.CommandLineArguments;

import java.io.PrintStream;

import javax.swing.SwingUtilities;

public class ClearCommand implements Command2 {
	private AtermWindow window;

	public static void registerCommand(CommandLineArguments arguments) {
		arguments.printUsage("network.performance.server", System.out);
	}

	public ClearCommand(AtermWindow window) {
		this.window = window;
	}

	@Override
	public void printUsage(PrintStream out) {
		out.println("clear: ");
		out.println("	synopsis:");
		out.println("		Clears the terminal display.");
		out.println();
	}

	@Override
	public String execute(Shell shell, String commandName, String[] args, PrintStream out) {
		window.outBuffer.buffer.clearText();
		// The buffer is cleared on the calling thread, but the Swing display is only touched on
		// the event dispatch thread, either directly or through a queued ClearTask.
		if (SwingUtilities.isEventDispatchThread()) {
			window.clearText();
		} else {
			SwingUtilities.invokeLater(new ClearTask(this.window));
		}

		return null;
	}

}
