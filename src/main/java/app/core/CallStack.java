/*
 * Tracks script call frames as a stack of StackFrame objects, each holding its own stack of line
 * offsets. Frames are pushed directly onto the public frames field. pushLine and popLine act on
 * the topmost frame, so a frame must be on the stack before lines are recorded.
 */
package app.core;

import java.util.Stack;

public final class CallStack {

    public Stack frames;

    public CallStack() {
        // Starts with one unnamed, hidden frame, so pushLine works before any named frame is
        // pushed, and toString skips that frame.
        this(new StackFrame(null, false));
    }

    CallStack(StackFrame f) {
        frames = new Stack();
        if (f != null) {
            frames.push(f);
        }
    }

    public final void popFrame() {
        frames.pop();
    }

    public final void pushLine(int line) {
        // Stack.peek throws EmptyStackException when no frame remains, for example after the
        // initial frame has been popped.
        StackFrame f = (StackFrame) frames.peek();
        f.lines.push(line);
    }

    public final void popLine() {
        StackFrame f = (StackFrame) frames.peek();
        f.lines.pop();
    }
    
    public final void discardFrame() {
        frames.pop();
    }

    @Override
    public final String toString() {
        // Stays null until a visible frame is found, so a stack with only hidden frames prints as
        // null. Frames are listed bottom first, e.g. "main [line: 4], f [line: 12]".
        String res = null;
        for (int i = 0; i < frames.size(); i++) {
            StackFrame f = (StackFrame) frames.get(i);
            if (f.visible) {
                String s = f.name + " [line: " + f.currentLine() + "]";
                if (res == null) {
                    res = s;
                } else {
                    res = res + ", " + s;
                }
            }
        }
        return res;
    }

}
