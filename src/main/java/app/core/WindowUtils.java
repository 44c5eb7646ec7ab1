/*
 * Places a child window centred over its parent, or over the screen when there is no parent, and
 * keeps it within the screen. Modal dialogs that have a parent then get a DialogWindowTracker.
 * bringModalsToFront raises every window held in the shared modalStack.
 */
package app.core;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Stack;

/** Common methods for use by UI classes.
 * 
 */
public final class WindowUtils {

	public static void centerWindow(Window parent, Window child, int fallback) {
		int parent_x1, parent_y1, parent_x2, parent_y2, child_w, child_h, x, y;

		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		//
		// Get the dimensions of the parent window.
		//
		if (parent == null) {
			parent_x1 = 0;
			parent_y1 = 0;
			parent_x2 = size.width;
			parent_y2 = size.height;
		} else {
			parent_x1 = parent.getX();
			parent_y1 = parent.getY();
			// parent_x2 and parent_y2 hold the parent's width and height, not its far corner.
			parent_x2 = parent.getWidth();
			parent_y2 = parent.getHeight();
		}
		//
		// Center the child about the parent.
		//
		child_w = child.getWidth();
		child_h = child.getHeight();

		// The child is offset by half the spare width. For example, a parent at x=100 that is 800
		// wide and a child 200 wide give x = 100 + 300 = 400.
		x = parent_x1 + (parent_x2 - child_w) / 2;
		y = parent_y1 + (parent_y2 - child_h) / 2;

		if ((x + child_w) > size.width) {
			x = size.width - child_w;
		}
		// This clamp runs after the right-edge one, so a child wider than the screen ends up at 0.
		if (x < 0) {
			x = 0;
		}
		if ((y + child_h) > size.height) {
			y = size.height - child_h;
		}
		if (y < 0) {
			y = 0;
		}
		child.setLocation(x, y);
		WindowUtils.registerModalDialog(parent, child);
	}

	private static synchronized void registerModalDialog(Window parent, Window child) {
		if (!(child instanceof Dialog)) {
			return;
		}
		Dialog dialog = (Dialog) child;
		if (!dialog.isModal()) {
			return;
		}
		if (parent != null) {
			new DialogWindowTracker(parent, dialog);
		}
	}

	static synchronized void bringModalsToFront() {
		// Stack iteration goes from bottom to top, so the window pushed last ends up in front.
		for (Window w : (Stack<Window>) modalStack) {
			w.toFront();
		}
	}

	// Windows brought to the front by bringModalsToFront()
	static Stack modalStack = new Stack();
}
