/*
 * Holds one call frame: its name, a visibility flag read by CallStack.toString, and a stack of
 * Integer line offsets.
 */
package app.core;

import java.util.Stack;

public final class StackFrame {

    String name;
    Stack lines;
    boolean visible;

    public StackFrame(String s, boolean visible) {
        this.lines = new Stack();
        this.name = s;
        this.visible = visible;
    }

    public final int currentLine() {
        int sum = 0;
        for (int i=0; i < lines.size(); i++) {
            sum += ((Integer) lines.get(i)).intValue();
        }
        if (sum == 0) { return 1; }
        return sum;
    }
}
