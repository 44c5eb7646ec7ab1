/*
 * Bundles parser settings as public mutable fields that all start unset: strings null, flags false
 * and maxDepth -1.
 */
package app.core;

final class ParseOptions {
	public String encoding;
	public boolean trimWhitespace;
	public boolean namespaceAware;
	public String delimiter;
	public String prefix;
	public String suffix;
	public int maxDepth;

	private ParseOptions() {
		this.encoding = null;
		this.trimWhitespace = false;
		this.namespaceAware = false;
		this.delimiter = null;
		this.prefix = null;
		this.suffix = null;
		this.maxDepth = -1;
	}

	/**
	 * Package code creates instances through this overload; its byte argument is not read.
	 */
	ParseOptions(byte b) {
		this();
	}
}
