/*
 * Keeps a per-thread stack of script paths so that a relative path pushed above another resolves
 * against that entry's directory. SourceCommand pushes a path, reads the resolved form through
 * getPath and pops it in a finally block, so pushes and pops must pair up. replaceBaseDir swaps a
 * stored base directory and returns the old one.
 */
package app.core;

import java.util.Stack;

public final class PathStack {
	private static ThreadLocal current;
	private Stack stack;
	private String baseDir;
	
	static {
		PathStack.current = new ThreadLocal();
	}
	
	private PathStack() {
		this.stack = new Stack();
	}
	
	public static PathStack current() {
		PathStack stack;
		if ((stack = (PathStack)PathStack.current.get()) == null) {
			stack = new PathStack();
			PathStack.current.set(stack);
		}
		return stack;
	}
	
	public final void push(final String s) {
		// Backslashes become '/' so resolution only has to look for '/'.
		this.stack.push(s.replace('\\', '/'));
	}
	
	/**
	 * Recurses down the stack, so each relative entry resolves against the already resolved entry
	 * below it.
	 */
	private String resolveAt(final int n) {
		final String s;
		if (isAbsolute(s = (String)this.stack.elementAt(n))) {
			return s;
		}
		// The bottom entry has nothing beneath it, so a relative path stays relative.
		if (n == 0) {
			return s;
		}
		final String resolveAt;
		final int lastIndex;
		// For example, with '/a/b/main.tcl' below 'lib/x.tcl', the directory part '/a/b' is joined
		// with 'lib/x.tcl' and normalized; a parent with no '/' leaves the child as is.
		if ((lastIndex = (resolveAt = this.resolveAt(n - 1)).lastIndexOf(47)) == -1) {
			return s;
		}
		return PathUtil.normalize(PathUtil.join(resolveAt.substring(0, lastIndex), s, "/"), "/", ".", "..");
	}
	
	private String resolveRelative(final int n) {
		final String s;
		if (isAbsolute(s = (String)this.stack.elementAt(n))) {
			return s;
		}
		if (n == 0) {
			return s;
		}
		final String resolveAt;
		final int lastIndex;
		if ((lastIndex = (resolveAt = this.resolveAt(n - 1)).lastIndexOf(47)) == -1) {
			return s;
		}
		return PathUtil.normalize(PathUtil.join(resolveAt.substring(0, lastIndex), s, "/"), "/", ".", "..");
	}
	
	public final String getPath() {
		if (this.stack.isEmpty()) {
			// An empty stack gives null.
			return null;
		}
		return this.resolveRelative(this.stack.size() - 1);
	}
	
	public final void pop() {
		this.stack.pop();
	}
	
	private static boolean isAbsolute(final String s) {
		final int index;
		// Any ':' counts as absolute, which covers drive letters such as 'C:/x' and schemes such
		// as 'file:/x'.
		if ((index = s.indexOf(58)) != -1) {
			return true;
		}
		if (s.startsWith("/")) {
			return true;
		}
		return false;
	}
	
	public final String replaceBaseDir(final String baseDir) {
		final String baseDir2 = this.baseDir;
		this.baseDir = baseDir;
		return baseDir2;
	}
}
