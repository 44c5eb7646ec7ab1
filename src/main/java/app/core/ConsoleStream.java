/*
 * Redirects PrintStream output into a console window. The print and println overloads append text
 * to a shared ConsoleBuffer instead of writing bytes to the underlying stream. The println
 * overloads then call flushIfFull, so text reaches the window in batches once more than 2048
 * characters have gathered. flush forces the buffer out through the event dispatch thread and
 * blocks until the window has taken it. The write methods handle raw bytes: on the event dispatch
 * thread they go straight to the window, and on other threads they are buffered.
 */
package app.core;

import java.io.PrintStream;

import javax.swing.SwingUtilities;

public final class ConsoleStream extends PrintStream {
    public ConsoleStream(final AtermWindow w) {
        // The superclass is given a ByteCounter as its byte sink, but none of the overrides below
        // write to it; they send text to buffer instead.
        super(new ByteCounter());
        owner = w;
        buffer = new ConsoleBuffer(this);
    }

    public final void print(boolean b) {
        if (b) {
            buffer.appendText("true");
        } else {
            buffer.appendText("false");
        }
    }

    public final void print(char c) {
        buffer.appendChar(c);
    }

    public final void print(char[] s) {
        buffer.text.append(s);
    }

    public final void print(double num) {
        buffer.appendText(String.valueOf(num));
    }

    public final void print(float num) {
        buffer.appendText(String.valueOf(num));
    }

    public final void print(int num) {
        buffer.appendText(String.valueOf(num));
    }

    public final void print(long num) {
        buffer.appendText(String.valueOf(num));
    }

    /**
     * A null obj is printed as "null".
     */
    public final void print(Object obj) {
        buffer.appendText(String.valueOf(obj));
    }

    public final void print(String s) {
        buffer.appendText(s);
    }

    public final void println() {
        buffer.appendChar('\n');
        // Only println checks the threshold, so text from print alone accumulates until a later
        // println or flush sends it.
        buffer.flushIfFull();
    }

    public final void println(boolean b) {
        if (b) buffer.appendLine("true", true); else buffer.appendLine("false", true);
        buffer.flushIfFull();
    }

    public final void println(char c) {
        buffer.appendChar(c);
        buffer.appendChar('\n');
        buffer.flushIfFull();
    }

    public final void println(char[] s) {
        buffer.text.append(s);
        buffer.appendChar('\n');
        buffer.flushIfFull();
    }

    public final void println(double num) {
        buffer.appendLine(String.valueOf(num), true);
        buffer.flushIfFull();
    }

    public final void println(float num) {
        buffer.appendLine(String.valueOf(num), true);
        buffer.flushIfFull();
    }

    public final void println(int num) {
        buffer.appendLine(String.valueOf(num), true);
        buffer.flushIfFull();
    }

    public final void println(long num) {
        buffer.appendLine(String.valueOf(num), true);
        buffer.flushIfFull();
    }

    public final void println(Object obj) {
        buffer.appendLine(String.valueOf(obj), true);
        buffer.flushIfFull();
    }

    public final void println(String s) {
        buffer.appendLine(s, true);
        buffer.flushIfFull();
    }

    public final void flush() {
        buffer.flushOnEventThread();
    }

    /**
     * On other threads the buffer is flushed first once it holds 1024 or more characters, which
     * keeps it bounded and keeps earlier text ahead of these bytes. The bytes are decoded with the
     * platform default charset.
     */
    public final void write(byte[] data, int offset, int length) {
        // On the event dispatch thread the decoded text goes straight to AtermWindow.appendText,
        // skipping the buffer and any text still waiting in it.
        if (SwingUtilities.isEventDispatchThread()) {
            AtermWindow.appendText(owner, new String(data, offset, length));
            return;
        }
        if (buffer.text.length() >= 1024) {
            buffer.flushOnEventThread();
        }
        String s = new String(data, offset, length);
        buffer.text.append(s);
    }

    public final void write(int b) {
        // The low 16 bits of b become one char, and no charset decoding is applied.
        if (SwingUtilities.isEventDispatchThread()) {
            AtermWindow.appendText(owner, (new StringBuilder()).append((char) b).toString());
            return;
        }
        buffer.appendChar((char) b);
    }

    public ConsoleBuffer buffer;

    /**
     * Parent window
     */
    final AtermWindow owner;
}
