/*
 * Records XSLT warnings, errors and fatal errors into a shared ValidationLog, each as a location
 * string plus localized message, so a caller can report them together afterwards; none of the
 * three methods rethrows.
 */
package app.core;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

final class CollectingErrorListener implements ErrorListener {

    private ValidationLog messages;

    public CollectingErrorListener(ValidationLog log) {
        this.messages = log;
    }

    @Override
    public final void warning(TransformerException te) {
        this.messages.addWarning(te.getLocationAsString(), te.getLocalizedMessage());
    }

    @Override
    public final void error(TransformerException te) {
        this.messages.addError(te.getLocationAsString(), te.getLocalizedMessage());
    }

    @Override
    public final void fatalError(TransformerException te) {
        this.messages.addFatal(te.getLocationAsString(), te.getLocalizedMessage());
    }
}
