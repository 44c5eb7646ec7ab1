/*
 * Writes the archive settings as one "archive" element through a StringXmlWriter, and only
 * optional values that are set add child elements.
 */
package app.core;

import java.util.List;

public final class ArchiveOptions {

	private boolean expand = true;

	public String namespace;

	public List suffixFilters;

	public List expressionFilters;

	public String template;

	public boolean inheritLicences;

	public final void writeXml(StringXmlWriter w) {

		// Every call to push is matched by the pop at the end, which closes this element.
		w.push("archive", (String[]) null);
		// expand is written on every call, even when it is still the default of true.
		w.addBoolean("expand", this.expand);
		if (this.namespace != null) {
			w.add("namespace", null, this.namespace);
		}
		if (this.suffixFilters != null) {
			for (Object obj : this.suffixFilters) {
				FilterSpec info = (FilterSpec) obj;
				String[] attrs = null;
				// The type attribute is added only when the filter has a type. Otherwise the
				// element has the value alone.
				if (info.type != null) {
					attrs = new String[] { "type", info.type };
				}
				w.add("filter-suffix", attrs, info.value);
			}
		}
		if (this.expressionFilters != null) {
			for (Object obj : this.expressionFilters) {
				FilterSpec info = (FilterSpec) obj;
				String[] attrs = null;
				if (info.type != null) {
					attrs = new String[] { "type", info.type };
				}
				w.add("filter-expression", attrs, info.value);
			}
		}
		// A null or empty template writes nothing.
		if (StringJoiner.isNotEmpty(this.template)) {
			w.add("template", null, template);
		}
		// This is written only when true, so false and absent read the same.
		if (this.inheritLicences) {
			w.addBoolean("inherit-licences", this.inheritLicences);
		}
		w.pop();

	}

}
