/*
 * Holds a separator, a raw list of values and a target string, set once in the constructor and
 * exposed only through getters.
 */
package arc.lock;

import java.util.List;

public class LockFile {
	private String separator;
	private List values;
	private String target;

	public LockFile(String separator, List values, String target) {
		this.separator = separator;
		this.values = values;
		this.target = target;
	}

	public String getSeparator() {
		return this.separator;
	}

	public List getValues() {
		return this.values;
	}

	public String getTarget() {
		return this.target;
	}
}
