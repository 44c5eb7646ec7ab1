package app.core;

import javax.swing.SwingUtilities;

/**
 * Collects console text and hands it to the window on the event dispatch thread.
 */
public final class ConsoleBuffer implements Runnable {
    final void appendChar(char c) {
        text.append(c);
    }

    final void appendText(String s) {
        text.append(s);
    }

    /**
     * The append flag is not used; a newline is always added.
     */
    final void appendLine(String s, boolean append) {
        text.append(s);
        text.append('\n');
    }

    /**
     * Flush contents to the console if the buffer is sufficiently full
     */
    public final void flushIfFull() {
        // The threshold is 2048 characters (2 × 1024), and the length must exceed it.
        if (text.length() > threshold) {
            flushOnEventThread();
        }
    }

    /**
     * Flush any cached output on the event dispatch thread
     */
    public final void flushOnEventThread() {
        // Repeats while interrupted. Any other exception is passed on to the caller unchecked.
        boolean success = false;
        while (!success) {
            try {
                if (SwingUtilities.isEventDispatchThread()) {
                    run();
                } else {
                    SwingUtilities.invokeAndWait(this);
                }
                success = true;
            } catch (InterruptedException ex) {
            } catch (Throwable ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    public final void clearText() {
        text.setLength(0);
    }

    public final void run() {
        String s = text.toString();
        AtermWindow.appendText(stream.owner, s);
        text.delete(0, s.length());
    }

    /**
     * A StringBuffer, because worker threads append while the event thread reads and clears it.
     */
    StringBuffer text;

    ConsoleBuffer(final ConsoleStream stream) {
        super();
        this.stream = stream;
        text = new StringBuffer(1024);
    }

    private ConsoleStream stream;

    private static final int bufferSize = 1024;

    private static final int threshold = 2 * bufferSize;
}
